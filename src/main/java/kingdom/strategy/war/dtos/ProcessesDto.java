/*
 * Holds the ongoing-process lists: building and unit production, military mobilizations, trade
 * mobilizations and challenges, plus a counts list. Each getter reads one fixed position of
 * counts: 0 for buildings, 1 for military and 2 for trade. A getter returns 0 when the list is
 * null, too short, or holds null at that position.
 */
package kingdom.strategy.war.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProcessesDto extends BaseDto
{
    public class ChallengeDto
    {
        public String id;
        public Integer time_left;
        public String date;
        public String text;
    }
	public class BuildingsProcessDto extends BaseAdapterDto
	{	
		public Integer time_left;
		public String screenname;
		public Integer level;
		public String text;
		/**
		 * The JSON key is "class", a Java keyword, so Gson maps it onto _class through this
		 * annotation.
		 */
		@SerializedName("class")
		public String _class;
		public Integer production_time;
		public String upgrade;
        public String count;
	}
	
	public class MilitaryProcessDto extends BaseAdapterDto
	{	
		public String id;
		public InfoDto info;
		
		/**
		 * The trade InfoDto below has the same fields except foreign_username.
		 */
		public class InfoDto implements Serializable  
		{
			public String photo;
			public String info;
			public String info_nolink;
			public String foreign_username;
			public Integer time_left;
			public Integer type_foreign;
			public String subinfo;
		}
	}

	public class TradeProcessDto extends BaseAdapterDto
	{	
		public String id;
		public InfoDto info;
		
		public class InfoDto implements Serializable  
		{
			public String photo;
			public String info;
			public String info_nolink;
			public Integer time_left;
			public Integer type_foreign;
			public String subinfo;
		}
	}
	
	public List<BuildingsProcessDto> ongoing_units;
	public List<MilitaryProcessDto> military_mobilizations;
	public List<TradeProcessDto> trade_mobilizations;
	/**
	 * Positional totals read by the three getters. For example, [2, 1] gives 2 buildings, 1
	 * military and 0 trade.
	 */
	public List<Integer> counts;
    public List<ChallengeDto> challenges;

    /**
     * Any exception from the lookup or from unboxing a null entry is caught and turned into 0.
     */
    public int getBuildingCount(){
        try {
            return counts.get(0);
        }catch (Exception e){
            return 0;
        }
    }

    public int getMilitaryCount(){
        try {
            return counts.get(1);
        }catch (Exception e){
            return 0;
        }
    }

    public int getTradeCount(){
        try {
            return counts.get(2);
        }catch (Exception e){
            return 0;
        }
    }
}
