/**
 * Empty concrete subclass so the launcher can instantiate the desktop resolver.
 */
public class MyActionResolverDesktop extends ActionResolverDesktop {
}
