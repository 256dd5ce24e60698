/*
 * Tracks one file download: its source URL, file name and extension, bytes read, total length and
 * start and end times. Display values are derived from these fields. The name and extension are
 * filled from the URL on first read, and a readable size is set along with the length. Elapsed
 * time, remaining time and percent done are worked out on each call.
 */
package ixnolia.bean;

import grapes.Dates;
import grapes.Files;
import grapes.Grapes;

import java.io.Serializable;

public class DownloadData implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean status = true;
	private String messages;

	private String url;
	private String fileName;
	private String fileExte;
	private String fileSize;
	private int read = 0;
	private long length = 0;
	private long startTime = 0l;
	private long endTime = 0l;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		// With no name set, the name is derived from the URL, and through setFileName the
		// extension is filled as well.
		if (Grapes.isEmpty(fileName)) {
			setFileName(Files.getFileName(url));
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		this.fileExte = Files.getExte(fileName);
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setLength(long length) {
		this.length = length;
		this.fileSize = Files.getFileSizeUnit(length);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getFileExte() {
		return fileExte;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getUsedTime() {
		// An unset end time is replaced by the current time and stored, so later calls measure up
		// to that same moment; toString triggers this too.
		if (endTime == 0) {
			endTime = Dates.getTimeMillis();
		}
		return Dates.getUnitTime((int) (endTime - startTime), false);
	}

	public String getRemainTime() {
		if (endTime == 0) {
			endTime = Dates.getTimeMillis();
		}
		long usedTime = ((int) (endTime - startTime));
		// 预计总时长，根据已下载数据
		long remainTime = (long) (((double) usedTime / read) * length);
		return Dates.getUnitTime(remainTime - usedTime, false);
	}

	public int getLoading() {
		// Percent done, truncated: 500 of 2000 bytes gives 25.
		return (int) (((double) read / length) * 100);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName()).append("[");
		buffer.append("status=").append(status).append(",");
		buffer.append("messages=").append(messages).append(",");
		buffer.append("url=").append(url).append(",");
		buffer.append("fileName=").append(fileName).append(",");
		buffer.append("fileExte=").append(fileExte).append(",");
		buffer.append("length=").append(length).append(",");
		buffer.append("read=").append(read).append(",");
		buffer.append("fileSize=").append(getFileSize()).append(",");
		buffer.append("usedTime=").append(getUsedTime()).append(",");
		buffer.append("remainTime=").append(getRemainTime()).append(",");
		buffer.append("loading=").append(getLoading());
		buffer.append("]");
		return buffer.toString();
	}
}
