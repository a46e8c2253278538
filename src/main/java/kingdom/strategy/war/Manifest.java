/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package kingdom.strategy.war;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "kingdom.strategy.war.permission.C2D_MESSAGE";
   }
}
