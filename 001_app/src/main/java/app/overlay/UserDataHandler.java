package app.overlay;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Lets user data tied to a host take part in serialization and copying, since the stream cannot
 * handle arbitrary objects by itself.
 */
public interface UserDataHandler {
  /**
   * Writes the specified user data object to the given stream.
   * @param host the host the user data object is associated with
   * @param user the user data object to be stored
   * @param out the stream to write to
   * @throws IOException
   */
  void storeUserData(ConnectionEnd host, Object user, ObjectOutputStream out) throws IOException;

  /**
   * Reads the specified user data object from the given stream.
   * @param host the host the user data object is associated with
   * @param in the stream to read from
   * @return the new user data object
   * @throws IOException
   */
  Object readUserData( ConnectionEnd host, ObjectInputStream in ) throws IOException;

  /**
   * Copies the given user data object.
   * @param oldHost the old host the user data object is associated with
   * @param oldUser the user data object to copy
   * @param newHost the new host for the user data object
   * @return the user data object
   */
  Object copyUserData( ConnectionEnd oldHost, Object oldUser, ConnectionEnd newHost );
}
