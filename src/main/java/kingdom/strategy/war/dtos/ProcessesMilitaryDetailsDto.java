/*
 * Holds details of one military process: its units, which reuse BarrackDto.Unit, an army
 * description, a transfer with id and purpose, and a unit count.
 */
package kingdom.strategy.war.dtos;

import java.util.List;

public class ProcessesMilitaryDetailsDto extends BaseDto
{
	public class Army
	{	
		public String subinfo;
		public String info_nolink;
	}
	
	public class Transfer
	{	
		public String id;
		public String purpose;
	}
	
	public List<BarrackDto.Unit> units;
    public Army army;
    public Transfer transfer;
    public Integer unit_count;
    
}
