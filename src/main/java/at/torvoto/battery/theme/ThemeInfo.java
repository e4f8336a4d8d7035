package at.torvoto.battery.theme;

/**
 * An installed theme: a content provider with the theme's items.
 * 
 */
public class ThemeInfo {

	/** Label of the theme provider */
	public String label;

	/** Authority of the theme provider */
	public String authority;

	/** Package that holds the theme and its drawables */
	public String package_name;

	public ThemeInfo(String label, String authority, String package_name) {
		this.label = label;
		this.authority = authority;
		this.package_name = package_name;
	}
}
