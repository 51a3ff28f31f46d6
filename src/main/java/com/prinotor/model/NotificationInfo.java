package com.prinotor.model;

/**
 * One message of the user's message list. read is 0 for unread and 1 for read; createAt is the
 * creation time as epoch milliseconds in text.
 */
public class NotificationInfo {
	private String id;
	private String userId;
	private String genre;
	private int read;
	private String digest;
	private String subject;
	private String createAt;
	private String url;

	public NotificationInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
