/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers).
 */
package sfs2x.client.entities;

public class SFSUser implements User {
    private final int id;
    private final String name;

    public SFSUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
