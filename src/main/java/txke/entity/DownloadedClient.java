/*
 * Mutable record of one download: source URL, logo and name, save and temp file paths, byte
 * counts, percent, status flags and time, with no logic of its own.
 */
package txke.entity;

public class DownloadedClient {
	public int id;
	public String url;
	public String clientLogoUrl;
	public String clientName;
	public String saveFile;
	public String tempFile;
	public long downloadedSize;
	public long fileLength;
	public int percent;
	public String isDownloaded;
	public int status;
	public String time;
}
