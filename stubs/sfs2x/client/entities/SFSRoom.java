/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). A room and the users in it; the client
 * updates the list as users enter and leave, so getUserList returns a copy.
 */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;

public class SFSRoom {
    private final int id;
    private final String name;
    private final List<User> users = new ArrayList<>();

    public SFSRoom(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public synchronized List<User> getUserList() {
        return new ArrayList<>(users);
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    public synchronized void addUser(User user) {
        users.add(user);
    }

    /**
     * Removes the user with that id, if any.
     */
    public synchronized void removeUser(int userId) {
        for (User user : users) {
            if (user.getId() == userId) {
                users.remove(user);
                return;
            }
        }
    }
}
