// Stand-in for the client settings Play services hands to an Api client builder.
package unnamed;

/**
 * Has no members, unlike Play services' ClientSettings, which carries the account and the scopes.
 */
public class ClientConfig {
}
