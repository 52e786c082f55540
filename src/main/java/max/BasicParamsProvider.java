package max;

import kotlin.Pair;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.os.Build;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.List;

public final class BasicParamsProvider implements KoinComponent {
    public static final BasicParamsProvider INSTANCE = new BasicParamsProvider();

    /**
     * Appends six pairs in a fixed order and returns the same list, which must be mutable.
     * Existing keys are not checked, so calling it twice adds duplicates.
     */
    public final List<Pair<String, String>> addBasicParams(List<Pair<String, String>> list) {
        Intrinsics.checkNotNullParameter(list, "$this$addBasicParams");
        // Both dependencies are fetched from Koin on every call.
        BrandingUtils brandingUtils = (BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
        String str = ((DeviceIdentity) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DeviceIdentity.class), null, null)).androidId;
        list.add(new Pair<>("computerID", str));
        list.add(new Pair<>("platform", "Accession"));
        list.add(new Pair<>("device", "Android"));
        String str2 = Build.VERSION.RELEASE;
        list.add(new Pair<>("deviceOS", str2));
        String appVersion = brandingUtils.getVersionName();
        list.add(new Pair<>("ApplicationVersion", appVersion));
        String string = brandingUtils.resources.getString(R.string.BRAND_APPLICATION_ID);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_APPLICATION_ID)");
        list.add(new Pair<>("ApplicationID", string));
        return list;
    }

    @Override // max.KoinComponent
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
