/*
 * Export screen response with a count of exportable sites, the place exported from, and candidate
 * target places. Each ExportPlace holds its distance and count as strings while its id is a Long.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ExportDto extends BaseDto {
    public Integer exportable_site_count;
    public FromPlace from_place;
    public List<ExportPlace> export_places;

    /**
     * Same fields as ExportSelectUnitDto.Place without the nested user, but a separate type.
     */
    public class FromPlace {
        public Long id;
        public Integer coordinate_x;
        public Integer coordinate_y;
        public String type;
        public String importance;
        public String info;
        public String name;
        public String image_url;
        public Long user_id;
        public String last_update;
        public Long alliance_id;
    }

    public class ExportPlace extends BaseAdapterDto {
        public String name;
        public Long id;
        public String distance;
        public String count;
    }
}
