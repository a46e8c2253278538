/*
 * Holds a single spy report: flat unit counters and string coordinates at the top level, a nested
 * Report with its own details, and spied_units as a list of SpiedUnit rows.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class LogsMilitarySpyReportDto extends BaseDto {
	public Integer		army_count;
	public Integer		cavalry_count;
	public Integer		infantry_count;
	public Integer		ranged_count;
	public Report		report;
	public String		report_id;
	public Boolean		spiedSuccess;
	public List<SpiedUnit>	spied_units;
	public String		spy_dead_info;
	public String		spyplace_x;
	public String		spyplace_y;

	public class Report {
		public String	date;
		public String	info_nolink;
		public String	photo;
		/**
		 * spiesDead is an Integer here, while LogsMilitaryDto.Report declares a field of the same
		 * name as a String.
		 */
		public Integer	spiesDead;
		public String	spiesSent;
		public String	spyPlace;
	}

	public class SpiedUnit extends BaseAdapterDto {
		public String	total;
		public String	user_id;
	}
}
