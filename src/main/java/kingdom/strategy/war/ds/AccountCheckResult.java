/*
 * Carries two conflict flags from an account check, a Dalvik file conflict and a mail conflict,
 * both false until a caller sets them.
 */
package kingdom.strategy.war.ds;

public class AccountCheckResult {
	
	private boolean isDalvikFileConflict = false;
	private boolean isMailConflict = false;
	public boolean isDalvikFileConflict() {
		return isDalvikFileConflict;
	}
	public void setDalvikFileConflict(boolean isDalvikFileConflict) {
		this.isDalvikFileConflict = isDalvikFileConflict;
	}
	public boolean isMailConflict() {
		return isMailConflict;
	}
	public void setMailConflict(boolean isMailConflict) {
		this.isMailConflict = isMailConflict;
	}
	
	

}
