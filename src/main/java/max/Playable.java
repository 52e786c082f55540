/*
 * Something with a current position that can be released when done.
 */
package max;

public interface Playable {
   int getPosition();

   void release();
}
