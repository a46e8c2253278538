/*
 * Holds the panel response: resources, the current task with its path, reward and help steps,
 * challenges, tutorials, building processes, resource limits and many flags. Helpers turn the
 * count maps and lists into totals, and turn the busy map into one flag per building. Each busy
 * check reads a fixed key and counts a value of exactly 1 as busy. A null map, a missing key or a
 * null value throws on unboxing; that exception is caught and reported as false. getNewsCount has
 * no such catch.
 */
package kingdom.strategy.war.dtos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelDto extends BaseDto {
    /**
     * Task text and image, a step path, a second-image path, reward amounts as strings, and help
     * guide entries.
     */
    public class Task{
        public String title;
        public String text;
        public String image_smart;
        public List <Path> path;
        public List <PathSecondImage> path_second_image;
        public Reward  reward;
        public List<GuideDto> help;
    }
    public class GuideDto{
        public Integer no;
        public Integer task_no;
        public String adapterfield;
        public String id;
        public String classname;
        public String type;
        public String dtext;
    }

    public class PathSecondImage{
        public String text;
        public String image;
        public String image_detail;
    }
    /**
     * Reward amounts are strings, so they must be parsed before any arithmetic.
     */
    public class Reward{
        public String age_point;
        public String diamond;
        public String food;
        public String gold;
        public String wood;
    }

    public class Path{
        public String subtext;
        public String text;
        public String image;
    }
    public class Campaign{
        public int isReady;
        public long remainingTime;
    }
    public class Tutorial{
        public String id;
        public String text;
        public String type;
        public String unittype;
        public Integer clickable;
        public int step;
        public int isLast;
    }
    public class ChallengeDto extends BaseAdapterDto{
        public String id;
        public String allianceName;
        public String roadName;
        public List<String> cities;
        public Long timeLeft;
    }
    public class ShopType extends BaseAdapterDto{
    	public String text;
    	public String image;
    }
    
    public class AllianceInvitation{
        public String allianceId;
        public String allianceName;
        public String invitationId;
        public String reward;
    }
    
    /**
     * One value of building_processes. remainingTime is a Long that can be null, while totalTime
     * is a string.
     */
    public class BuildingProcess {
        public Long remainingTime;
        public String totalTime;
        public Integer unitTime;
        public String type;
        public String isUpgrade;
        public Integer agePoint;
    }
    /**
     * Each resource maps string keys to integer limits; the key set is whatever the response
     * carries.
     */
    public class ResourceLimits {
        public HashMap<String, Integer> wood;
        public HashMap<String, Integer> food;
        public HashMap<String, Integer> gold;
    }
    public Integer firstShow;
    public Integer forum_unreads;
    public Integer notify_logs_count;
    public ResourcesDto resources;
    public List<ChallengeDto> challenges;
    public HashMap<String, String> store_bonuses;
    public Task task;
    /**
     * Summed by getNewsCount.
     */
    public List<Integer> news_counts;
    public String age_point;
    public String age;
    public String new_age_available;
    public ArmageddonDto armageddon;
    public ArmageddonSignsDto armageddonSigns;
    public String protection_mode;
    public String protection_mode_text_head;
    public String protection_mode_text_desc;
    public Integer war_alert;
    public String colonization;
    public String show_form;
    public String task_finish;
    public Integer task_no;
    public Integer total_task_count;
    public String giftRemainingTime;
    public ResourceLimits resource_limits;
    
    public Campaign campaign;
    public List<String> api_last_action;
    public Map<String, BuildingProcess> building_processes;
    public List<Tutorial> tutorial;
    public AllianceInvitation allianceInvitation;
    public String alliance_id;
    public Integer animDisplay;
    public Boolean notask;
    
    
    public String store_cost;
    public String store_duration;
    public List<ShopType> shop_types;
    
	public String giftHour;    

    /**
     * Flags keyed by building name such as "barracks" or "castle". The is...Busy methods treat
     * only the value 1 as busy.
     */
    public Map<String, Integer> busy;    
    /**
     * Counts keyed by string. getOngoingProcessCount adds every one of them except the entry under
     * key "0".
     */
    public Map<String, Integer> newOngoingCounts;    
	
	/**
	 * Sums the values of newOngoingCounts, skipping key "0". For example, {"0": 3, "1": 2, "2": 4}
	 * gives 6, and a null map gives 0. The values must be non-null, because adding a null throws.
	 */
	public int getOngoingProcessCount(){
		int count = 0;
		
		if (newOngoingCounts != null) {
			for (Map.Entry<String, Integer> entry : newOngoingCounts.entrySet()) {
			    String key = entry.getKey();
			    // The check is a string comparison, so only the exact key "0" is left out.
			    if (!key.equals("0")) {
			    	  count = count + entry.getValue();
				}
			}	
	    }
		
		
		return count;
	}

    /**
     * Adds every entry of news_counts; for example, [1, 0, 5] gives 6. The list and its entries
     * must be non-null, since nothing here catches the exception.
     */
    public int getNewsCount(){
        int count = 0;
        for (int i = 0; i < news_counts.size(); i++) {
            count = count + news_counts.get(i);
        }
        return count;
    }

    /**
     * True only when busy maps "barracks" to 1.
     */
    public boolean isBarrackBusy(){
        try {
            // busy.get returns an Integer, so == 1 unboxes it. A null value throws here instead of
            // comparing false.
            if(busy.get("barracks") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Same rule as isBarrackBusy, for the "castle" key.
     */
    public boolean isCastleBusy(){
        try {
            if(busy.get("castle") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Same rule as isBarrackBusy, for the "academy" key.
     */
    public boolean isAcademyBusy(){
        try {
            if(busy.get("academy") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Same rule as isBarrackBusy, for the "siegeworkshop" key.
     */
    public boolean isSiegeWorkshopBusy(){
        try {
            if(busy.get("siegeworkshop") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Same rule as isBarrackBusy, for the "market" key.
     */
    public boolean isMarketBusy(){
        try {
            if(busy.get("market") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Same rule as isBarrackBusy, for the "citywall" key.
     */
    public boolean isCityWallBusy(){
        try {
            if(busy.get("citywall") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Same rule as isBarrackBusy, for the "village" key.
     */
    public boolean isVillageBusy(){
        try {
            if(busy.get("village") == 1){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }
}
