/*
 * Groups a download category label and a count with its DownloadedClient entries.
 */
package txke.entity;

import java.util.List;

public class DownloadIntro {
	public String downloadCate;
	public int downloadNum;
	public List<DownloadedClient> client;
}
