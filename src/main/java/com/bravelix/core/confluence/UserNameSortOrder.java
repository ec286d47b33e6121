/*
 * Compares two users by their names with String.compareTo, so the order is case-sensitive and a
 * null name throws.
 */
package com.bravelix.core.confluence;

import com.atlassian.user.User;

import java.util.Comparator;

/**
 * Orders users by name.
 */
public class UserNameSortOrder implements Comparator<User> {
	public int compare(User user1, User user2) {
		return user1.getName().compareTo(user2.getName());
	}
}
