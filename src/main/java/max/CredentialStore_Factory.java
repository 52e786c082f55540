/*
 * Opens one preference file twice for Koin: once as a plain view and once through
 * EncryptedSharedPreferences under an Android keystore master key, then wraps both views in a
 * CredentialStore. Creating the master key or the encrypted store can fail with a checked
 * exception. Either one is rethrown unchecked, so resolving the store fails instead of returning
 * one without encryption.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.cysadex.global.App;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class CredentialStore_Factory extends Lambda implements Function2 {
    public static final CredentialStore_Factory INSTANCE = new CredentialStore_Factory();

    public CredentialStore_Factory() {
        super(2);
    }

    /**
     * Returns a CredentialStore over two stores with the same file name
     * "encrypted_shared_preferences": a private plain one and an encrypted one.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        Scope scope = (Scope) p1;
        DefinitionParameters params = (DefinitionParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        Object obj = CredentialStore.LOCK;
        App.Companion companion = App.Companion;
        // Mode 0 is Context.MODE_PRIVATE. This plain view reads the same file the encrypted view
        // writes, which is how CredentialStore finds values still held under their plain keys.
        SharedPreferences sharedPreferences = companion.getContext().getSharedPreferences("encrypted_shared_preferences", 0);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "App.context.getSharedPre…    Context.MODE_PRIVATE)");
        Context context = companion.getContext();
        try {
            // The master key uses AES256_GCM. Pref keys use AES256_SIV, which is deterministic, so
            // lookups by key still match. Pref values use AES256_GCM.
            MasterKey key2 = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            Intrinsics.checkExpressionValueIsNotNull(key2, "MasterKey.Builder(App.co…\n                .build()");
            // The file name has to match the plain view's. With a different name, getPassword
            // would look for unencrypted values in a file they were never written to.
            SharedPreferences create = EncryptedSharedPreferences.create(companion.getContext(), "encrypted_shared_preferences", key2, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkExpressionValueIsNotNull(create, "EncryptedSharedPreferenc…heme.AES256_GCM\n        )");
            return new CredentialStore(sharedPreferences, create);
        } catch (GeneralSecurityException | IOException e) {
            // Function2.invoke declares no checked exceptions, so the failure is wrapped in a
            // RuntimeException to get it out of the lambda.
            throw new RuntimeException(e);
        }
    }
}
