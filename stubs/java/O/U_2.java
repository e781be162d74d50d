// Stand-in for the camera library (not served here): the priority that an option's value was given with.
package O;

public enum U_2 {
    ALWAYS_OVERRIDE,
    REQUIRED,
    OPTIONAL
}
