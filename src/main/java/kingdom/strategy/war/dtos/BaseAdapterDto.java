package kingdom.strategy.war.dtos;

/**
 * Base DTO class inside adapters. This is basically here for type.
 */
public class BaseAdapterDto {
    /**
     * Shared type string that getUnit and the max_prods keys rely on.
     */
    public String type;
}
