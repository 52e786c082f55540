package max;

/**
 * Room DAO of the AdditionalIdentityModel table, handed out by AppDatabase.identityDao(). No code
 * calls a query on it yet, so it declares none.
 */
public interface AdditionalIdentityDao {
}
