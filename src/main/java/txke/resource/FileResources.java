/*
 * Two path constants, each starting with a slash: a download directory and a search-history file
 * name.
 */
package txke.resource;

public class FileResources {
	public static final String FILE_DOWNLOAD = "/txke/download";
	public static final String FILE_HISTRORY = "/searchhistory.dat";
}
