/*
 * Declares a final class that has no members and no behaviour.
 */
package dk.me.findstog;

public final class EmptyMarker {

}
