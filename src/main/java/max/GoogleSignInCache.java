/*
 * Reads the saved Google sign-in account from the com.google.android.gms.signin shared preferences
 * through one process-wide instance. getInstance creates that instance lazily under a static lock
 * and binds it to the application context. getSavedAccount reads the default account id, then the
 * record stored under googleSignInAccount:<id>, and parses it. Each preference read holds the
 * instance lock.
 */
package max;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class GoogleSignInCache {
  @GuardedBy("sLk")
  public static GoogleSignInCache instance = null;
  public static final Lock staticLock = new ReentrantLock();
  public final Lock lock = new ReentrantLock();
  @GuardedBy("mLk")
  public final SharedPreferences prefs;

  public GoogleSignInCache(Context context) {
    this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  public static GoogleSignInCache getInstance(Context context) {
    Objects.requireNonNull(context, "null reference");
    Lock lock2 = staticLock;
    lock2.lock();
    try {
      if (instance == null) {
        instance = new GoogleSignInCache(context.getApplicationContext());
      }
      return instance;
    } finally {
      lock2.unlock();
    }
  }

  @Nullable
  public GoogleSignInAccount getSavedAccount() {
    String string = getString("defaultGoogleSignInAccount");
    GoogleSignInAccount googleSignInAccount = null;
    // An empty or missing id returns null without a second lookup.
    if (!TextUtils.isEmpty(string)) {
      // The +20 only sizes the StringBuilder buffer and does not change the key.
      int i = String.valueOf(string).length() + 20;
      String string2 = getString(new StringBuilder(i).append("googleSignInAccount").append(":").append(string).toString());
      if (string2 != null) {
        try {
          // A record that fails JSON parsing counts as no saved account, so null is returned.
          googleSignInAccount = GoogleSignInAccount.zab(string2);
        } catch (JSONException e) {
        }
      }
    }
    return googleSignInAccount;
  }

  @Nullable
  public final String getString(String str) {
    this.lock.lock();
    try {
      return this.prefs.getString(str, null);
    } finally {
      this.lock.unlock();
    }
  }
}
