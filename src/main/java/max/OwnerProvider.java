/*
 * Each invoke returns what KoinApp resolves for the helper's accounts field, passing null as the
 * second argument.
 */
package max;

import kotlin.jvm.functions.Function0;
public final class OwnerProvider implements Function0 {
    public final ContactsAccountsHelper owner;

    public OwnerProvider(ContactsAccountsHelper contactsAccountsHelper) {
        this.owner = contactsAccountsHelper;
    }

    @Override
    public final Object invoke() {
        return KoinApp.resolve(this.owner.accounts, null);
    }
}
