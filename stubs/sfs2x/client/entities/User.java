/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). A user as the client sees it.
 */
package sfs2x.client.entities;

public interface User {
    int getId();

    String getName();
}
