/*
 * Holds one private conversation and its messages, plus paging, navigation text and integer flags
 * about reporting and replying. Its ConversationDto has the same fields as the one in NewsDto but
 * is a separate inner type, so the two cannot be swapped.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class PrivateMessageDto extends BaseDto {
	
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
	
	public class Message extends BaseAdapterDto{
		public String id;
		public String date;
		public String user_id;
		public String username;
		
		public String body;
	}
	
	public ConversationDto con;
	public List<Message> msgs;
	
	public Integer page_size;
	public Integer page_number;
	public String  navigation_text;
	public Integer can_report;
	public Integer is_from_wk;
	public Integer cannot_reply;
}
