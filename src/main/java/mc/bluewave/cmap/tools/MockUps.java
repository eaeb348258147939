/*
 * Declares an empty public class in the tools package with no members.
 */
package mc.bluewave.cmap.tools;

public class MockUps {
}
