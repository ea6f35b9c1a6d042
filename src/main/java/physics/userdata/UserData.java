/*
 * Empty root interface that the other user-data marker interfaces extend.
 */
package physics.userdata;

public interface UserData {

}
