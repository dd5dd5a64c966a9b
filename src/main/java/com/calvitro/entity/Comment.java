/*
 * Holds one comment's id, text, time and author. A reply points at the comment it answers through
 * replyComment, so a chain of replies links from newest to oldest.
 */
package com.calvitro.entity;

/**
 * A comment on a status, optionally answering another comment.
 */
public class Comment {

	private String commentId;
	private String content;
	private long time;
	private YUser yUser;
	/**
	 * Stays null unless setReplyComment is called, which marks a comment that answers no other.
	 */
	private Comment replyComment;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public YUser getYUser() {
		return yUser;
	}

	public void setYUser(YUser yUser) {
		this.yUser = yUser;
	}

	public Comment getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}
}
