/*
 * Translates the string codes used by the game into drawable resource ids through one static
 * lookup, getImage, which tests the code against a fixed chain of literals and returns the id from
 * the first match. Unit codes with the prefixes r, e and g, and the alternate e and g unit names,
 * all resolve to the r-prefixed unit drawables. Technology names and map tile codes resolve to
 * their own drawables. Any code not in the chain yields 0, so callers must treat 0 as no image.
 */
package kingdom.strategy.war.utils;

import kingdom.strategy.war.R;

/**
 * Maps resource id strings to resource integers 
 */
public class ResMapUtil {
	
	/**
	 * Matching is exact and case-sensitive through String.equals, and the first branch whose
	 * literal equals the input decides the result, so the order of the chain matters whenever a
	 * string appears more than once. A null argument throws NullPointerException on the first
	 * comparison, because equals is called on the argument rather than on the literal.
	 */
	public static int getImage(String canvas_code_val){
		
		// 0 stays the result when nothing matches; Android never hands out 0 as a resource id, so
		// it works as a not-found marker.
		int res = 0;
		
		// Codes starting with r map one-to-one onto the drawable of the same name, for example
		// "rcastle" to R.drawable.rcastle.
		if (canvas_code_val.equals("rhastati")) {		
			res = R.drawable.rhastati;	
		} else if (canvas_code_val.equals("rvelites")) {
			res = R.drawable.rvelites;
		} else if (canvas_code_val.equals("rspy")) {
			res = R.drawable.rspy;
		} else if (canvas_code_val.equals("rcatapult")) {
			res = R.drawable.rcatapult;
		} else if (canvas_code_val.equals("rballista")) {
			res = R.drawable.rballista;
		} else if (canvas_code_val.equals("rtradecart")) {
			res = R.drawable.rtradecart;
		} else if (canvas_code_val.equals("rpraetorian")) {
			res = R.drawable.rpraetorian;
		} else if (canvas_code_val.equals("rcastle")) {
			res = R.drawable.rcastle;
		} else if (canvas_code_val.equals("rimperatoris")) {
			res = R.drawable.rimperatoris;
		} else if (canvas_code_val.equals("rcitywall")) {
			res = R.drawable.rcitywall;
		} else if (canvas_code_val.equals("rwatchtower")) {
			res = R.drawable.rwatchtower;	
		} else if (canvas_code_val.equals("rfarmer")) {
			res = R.drawable.rfarmer;
		} else if (canvas_code_val.equals("rwoodcutter")) {
			res = R.drawable.rwoodcutter;		
		} else if (canvas_code_val.equals("rgoldminer")) {
			res = R.drawable.rgoldminer;			
		} else if (canvas_code_val.equals("rfoederati")) {
			res = R.drawable.rfoederati;			
		} else if (canvas_code_val.equals("rprincipes")) {
			res = R.drawable.rprincipes;			
		} else if (canvas_code_val.equals("rsagittarii")) {
			res = R.drawable.rsagittarii;

		} else if (canvas_code_val.equals("ehastati")) {
			// The e-prefixed twins of the r codes reuse the r drawables and have no images of
			// their own, so "ehastati" and "rhastati" return the same id.
			res = R.drawable.rhastati;
		} else if (canvas_code_val.equals("evelites")) {
			res = R.drawable.rvelites;
		} else if (canvas_code_val.equals("espy")) {
			res = R.drawable.rspy;
		} else if (canvas_code_val.equals("ecatapult")) {
			res = R.drawable.rcatapult;
		} else if (canvas_code_val.equals("eballista")) {
			res = R.drawable.rballista;
		} else if (canvas_code_val.equals("etradecart")) {
			res = R.drawable.rtradecart;
		} else if (canvas_code_val.equals("epraetorian")) {
			res = R.drawable.rpraetorian;
		} else if (canvas_code_val.equals("ecastle")) {
			res = R.drawable.rcastle;
		} else if (canvas_code_val.equals("eimperatoris")) {
			res = R.drawable.rimperatoris;	
		} else if (canvas_code_val.equals("ecitywall")) {
			res = R.drawable.rcitywall;
		} else if (canvas_code_val.equals("ewatchtower")) {
			res = R.drawable.rwatchtower;	
		} else if (canvas_code_val.equals("efarmer")) {
			res = R.drawable.rfarmer;
		} else if (canvas_code_val.equals("ewoodcutter")) {
			res = R.drawable.rwoodcutter;		
		} else if (canvas_code_val.equals("egoldminer")) {
			res = R.drawable.rgoldminer;			
		} else if (canvas_code_val.equals("efoederati")) {
			res = R.drawable.rfoederati;			
		} else if (canvas_code_val.equals("eprincipes")) {
			res = R.drawable.rprincipes;			
		} else if (canvas_code_val.equals("esagittarii")) {
			res = R.drawable.rsagittarii;	

		} else if (canvas_code_val.equals("ghastati")) {
			// The g-prefixed codes follow the same pattern as the e group, reusing the r drawable
			// with the matching suffix.
			res = R.drawable.rhastati;
		} else if (canvas_code_val.equals("gvelites")) {
			res = R.drawable.rvelites;			
		} else if (canvas_code_val.equals("gspy")) {
			res = R.drawable.rspy;
		} else if (canvas_code_val.equals("gcatapult")) {
			res = R.drawable.rcatapult;
		} else if (canvas_code_val.equals("gballista")) {
			res = R.drawable.rballista;
		} else if (canvas_code_val.equals("gtradecart")) {
			res = R.drawable.rtradecart;
		} else if (canvas_code_val.equals("gpraetorian")) {
			res = R.drawable.rpraetorian;
		} else if (canvas_code_val.equals("gcastle")) {
			res = R.drawable.rcastle;
		} else if (canvas_code_val.equals("gimperatoris")) {
			res = R.drawable.rimperatoris;	
		} else if (canvas_code_val.equals("gcitywall")) {
			res = R.drawable.rcitywall;
		} else if (canvas_code_val.equals("gwatchtower")) {
			res = R.drawable.rwatchtower;	
		} else if (canvas_code_val.equals("gfarmer")) {
			res = R.drawable.rfarmer;
		} else if (canvas_code_val.equals("gwoodcutter")) {
			res = R.drawable.rwoodcutter;		
		} else if (canvas_code_val.equals("ggoldminer")) {
			res = R.drawable.rgoldminer;			
		} else if (canvas_code_val.equals("gfoederati")) {
			res = R.drawable.rfoederati;			
		} else if (canvas_code_val.equals("gprincipes")) {
			res = R.drawable.rprincipes;			
		} else if (canvas_code_val.equals("gsagittarii")) {
			res = R.drawable.rsagittarii;		

		} else if (canvas_code_val.equals("agriculture")) {
			// Technology codes map to drawables of exactly the same name.
			res = R.drawable.agriculture;
		} else if (canvas_code_val.equals("cartography")) {
			res = R.drawable.cartography;			
		} else if (canvas_code_val.equals("education")) {
			res = R.drawable.education;
		} else if (canvas_code_val.equals("espionage")) {
			res = R.drawable.espionage;
		} else if (canvas_code_val.equals("geometry")) {
			res = R.drawable.geometry;
		} else if (canvas_code_val.equals("logging")) {
			res = R.drawable.logging;
		} else if (canvas_code_val.equals("masonry")) {
			res = R.drawable.masonry;
		} else if (canvas_code_val.equals("metalworking")) {
			res = R.drawable.metalworking;
		} else if (canvas_code_val.equals("mining")) {
			res = R.drawable.mining;
		} else if (canvas_code_val.equals("ridingskill")) {
			res = R.drawable.ridingskill;		

		} else if (canvas_code_val.equals("center")) {
			// Map tile codes map to drawables with a map_ prefix; the em_ codes cover only the
			// suffixes 0 to 7, so "em_8" falls through and returns 0.
			res = R.drawable.map_center;
		} else if (canvas_code_val.equals("city")) {
			res = R.drawable.map_city;
		} else if (canvas_code_val.equals("cl")) {
			res = R.drawable.map_cl;
		} else if (canvas_code_val.equals("cn")) {
			res = R.drawable.map_cn;
		} else if (canvas_code_val.equals("ct")) {
			res = R.drawable.map_ct;
		} else if (canvas_code_val.equals("em_0")) {
			res = R.drawable.map_em_0;
		} else if (canvas_code_val.equals("em_1")) {
			res = R.drawable.map_em_1;
		} else if (canvas_code_val.equals("em_2")) {
			res = R.drawable.map_em_2;
		} else if (canvas_code_val.equals("em_3")) {
			res = R.drawable.map_em_3;
		} else if (canvas_code_val.equals("em_4")) {
			res = R.drawable.map_em_4;
		} else if (canvas_code_val.equals("em_5")) {
			res = R.drawable.map_em_5;
		} else if (canvas_code_val.equals("em_6")) {
			res = R.drawable.map_em_6;
		} else if (canvas_code_val.equals("em_7")) {
			res = R.drawable.map_em_7;
		} else if (canvas_code_val.equals("fo")) {
			res = R.drawable.map_fo;		
		} else if (canvas_code_val.equals("la")) {
			res = R.drawable.map_la;
		} else if (canvas_code_val.equals("mo")) {
			res = R.drawable.map_mo;
		} else if (canvas_code_val.equals("ur")) {
			res = R.drawable.map_ur;

		} else if (canvas_code_val.equals("espearman")) {
			// Alternate e unit names map onto r drawables by role, not by name: for example
			// "eonager" returns R.drawable.rcatapult and "emedjay" returns R.drawable.rpraetorian.
			res = R.drawable.rhastati;			
		} else if (canvas_code_val.equals("eskirmisher")) {
			res = R.drawable.rvelites;
		} else if (canvas_code_val.equals("ecamel")) {
			res = R.drawable.rfoederati;
		} else if (canvas_code_val.equals("eaxeman")) {
			res = R.drawable.rprincipes;
		} else if (canvas_code_val.equals("eslinger")) {
			res = R.drawable.rsagittarii;
		} else if (canvas_code_val.equals("espy")) {
			res = R.drawable.rspy;
		} else if (canvas_code_val.equals("escorpion")) {
			res = R.drawable.rballista;
		} else if (canvas_code_val.equals("eonager")) {
			res = R.drawable.rcatapult;		
		} else if (canvas_code_val.equals("ecastle")) {
			res = R.drawable.rcastle;
		} else if (canvas_code_val.equals("emedjay")) {
			res = R.drawable.rpraetorian;
		} else if (canvas_code_val.equals("emercenary")) {
			res = R.drawable.rimperatoris;

		} else if (canvas_code_val.equals("ghoplite")) {
			// Alternate g unit names map the same way, for example "ghelepolis" to
			// R.drawable.rballista and "gspartan" to R.drawable.rimperatoris; a lookup of
			// "gmangonel" fails every earlier test before reaching its own branch and returns
			// R.drawable.rcatapult.
			res = R.drawable.rhastati;
		} else if (canvas_code_val.equals("gpeltast")) {
			res = R.drawable.rvelites;			
		} else if (canvas_code_val.equals("gtarantine")) {
			res = R.drawable.rfoederati;
		} else if (canvas_code_val.equals("gthorakite")) {
			res = R.drawable.rprincipes;
		} else if (canvas_code_val.equals("garcher")) {
			res = R.drawable.rsagittarii;
		} else if (canvas_code_val.equals("gspy")) {
			res = R.drawable.rspy;
		} else if (canvas_code_val.equals("ghelepolis")) {
			res = R.drawable.rballista;
		} else if (canvas_code_val.equals("gmangonel")) {
			res = R.drawable.rcatapult;
		} else if (canvas_code_val.equals("gcastle")) {
			res = R.drawable.rcastle;
		} else if (canvas_code_val.equals("glochagos")) {
			res = R.drawable.rpraetorian;
		} else if (canvas_code_val.equals("gspartan")) {
			res = R.drawable.rimperatoris;
		}
		
		// The caller gets either a drawable id or 0; nothing is cached, so each call walks the
		// chain again from the top.
		return res;

	}

}
