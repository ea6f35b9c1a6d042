/*
 * Empty marker interface that extends UserData and adds no members.
 */
package physics.userdata;

public interface StoneUserData extends UserData {

}
