/*
 * Holds the news response: notifications, conversations and a counts list. Its two getters read
 * fixed positions of counts and return 0 when the list is null, too short or the entry is null.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class NewsDto extends BaseDto {

public class NotificationDto extends BaseAdapterDto {
	public Integer id;
	public String user_id;
	public String text;
	public String date;
    public String count;
    public String image;
}

public class ConversationDto extends BaseAdapterDto
{
	public String    id;
	public String user_id;
	public Integer  read;
	public String reply_date;
	public String with_user_id;
	public String with_user_name;
	public String subject;
	public Boolean welcomeMessage;
}
	
	public List<NotificationDto> notifications;
	public List<ConversationDto> conversations;
	public List<Integer> counts;
	
	public int getNotificationsCount(){
		int c = 0;
		try {
			c = counts.get(0);
		} catch (Exception e) {
		}
		return c;
	}
	
	public int getMessagesCount(){
		int c = 0;
		try {
			// Messages are positions 1 and 2 added together. For example, counts [4, 2, 3] gives
			// 5.
			c = counts.get(1) + counts.get(2);
		} catch (Exception e) {
		}
		return c;
	}
}
