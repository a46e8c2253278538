package kingdom.strategy.war.dtos;

import java.util.List;

public class MapSearchDto extends BaseDto {
	/**
	 * results_count is a string; parse it before numeric use.
	 */
	public String			results_count;
	public List<SearchResult>	search_results;

	public class SearchResult extends BaseAdapterDto {
		public Integer	coordinate_x;
		public Integer	coordinate_y;
		public Long		id;
		public String	name;
	}
}
