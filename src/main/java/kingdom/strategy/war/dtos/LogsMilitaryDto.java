/*
 * Holds a list of Report entries and a list of integer counts. The two getters read positions 0
 * and 1 of counts and fall back to 0 instead of throwing.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LogsMilitaryDto extends BaseDto {
	public List<Integer>	counts;
	public List<Report>		reports;

	public class Report extends BaseAdapterDto {
		public Integer	agePoint;
		public Integer	armyRatio;
		public String	date;
		public Boolean	hasWon;
		public String	id;
		public Integer	incomeMinus;
		public Integer	incomePlus;
		public String	info_nolink;
		public String	isAttacker;
		public Boolean	is_spy_report;
		public String	photo;
		public String	read;
		public String	spiesDead;
		public String	spiesSent;
		public Integer	spyRatio;
		public Integer	villagerRatio;

		public int index=0;
	}

	/**
	 * Reads counts[0]. A null list, an empty list or a null element each throws inside the try and
	 * leaves 0, so [] gives 0.
	 */
	public int getWarCount(){
		int i = 0;
		try {
			i = counts.get(0);
		}catch (Exception e){}
		return i;
	}

	/**
	 * Reads index 1 of counts with the same fallback, so a one-element list such as [5] gives 0.
	 */
	public int getTradeCount(){
		int i = 0;
		try {
			i = counts.get(1);
		}catch (Exception e){}
		return i;
	}


}
