/*
 * Stand-in for the grapes utility library (not served by any registry): the folder pager that
 * IxnoLiaSDF calls.
 */
package grapes.page;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import grapes.Files;
import grapes.Grapes;

/**
 * Pages through a folder's entries.
 */
public class FilePage {

	private final Pager pager = new Pager();

	public void setPager(String pageName, int pageSize, int pageNumber) {
		pager.setPageName(pageName);
		pager.setPageSize(pageSize);
		pager.setPageNumber(pageNumber);
	}

	/**
	 * The folder's entries changed at or before time, with one of the extensions ("*" for any;
	 * folders pass), of the genre ("all", "file" or "folder"), in the order given ("name",
	 * "size" or "time", then "asc" or "desc").
	 */
	public Pager getResults(String folder, String extes, long time, String genre, String order) {
		File[] entries = Files.getFile(folder).listFiles();
		List<String> extensions = Grapes.splitList(extes);
		List<File> files = new ArrayList<File>();
		for (File entry : entries == null ? new File[0] : entries) {
			boolean kind = "all".equalsIgnoreCase(genre) || ("file".equalsIgnoreCase(genre) == entry.isFile());
			boolean exte = entry.isDirectory() || extensions == null || extensions.contains("*")
					|| extensions.contains(Files.getExte(entry.getName()));
			if (kind && exte && entry.lastModified() <= time) {
				files.add(entry);
			}
		}
		String[] sort = (order == null ? "time desc" : order).trim().split("\\s+");
		Comparator<File> comparator = "name".equalsIgnoreCase(sort[0]) ? Comparator.comparing(File::getName)
				: "size".equalsIgnoreCase(sort[0]) ? Comparator.comparingLong(File::length)
						: Comparator.comparingLong(File::lastModified);
		files.sort(sort.length > 1 && "desc".equalsIgnoreCase(sort[1]) ? comparator.reversed() : comparator);
		pager.setResults(files);
		return pager;
	}
}
