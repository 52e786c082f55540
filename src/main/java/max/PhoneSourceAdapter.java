/*
 * Feeds a list of phone sources into an Android list view, where each row shows the label of a
 * source and its number formatted for display. The PhoneNumberFormatter is resolved through Koin
 * on first use and then reused for every row. Items are addressed by their position in the list,
 * and that position also serves as the row id.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;

/** Adapter for contact's phone sources */
public final class PhoneSourceAdapter extends BaseAdapter implements KoinComponent {
  public static final TaggedLogger LOG =
      new TaggedLogger(PhoneSourceAdapter.class);

  /**
   * Held by reference, so getCount and getView read the list that the caller passed in.
   */
  public final ArrayList<KeyValueFlag> phones;
  public final LayoutInflater inflater;
  public final Lazy contactService;

  public PhoneSourceAdapter(Activity activity, ArrayList<KeyValueFlag> phones) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    Intrinsics.checkNotNullParameter(phones, "phones");

    this.phones = phones;
    Object service = activity.getSystemService(LayoutInflater.class);
    // Fails immediately if the activity returns no LayoutInflater.
    Intrinsics.checkNotNull(service);
    this.inflater = (LayoutInflater) service;
    // SYNCHRONIZED mode makes concurrent first accesses share a single Koin lookup.
    this.contactService = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ContactServiceLazy(this, null, null));
  }

  @Override
  public Koin getKoin() {
    return KoinJavaComponent.getKoin();
  }

  @Override
  public int getCount() {
    phones.size();
    return phones.size();
  }

  @Override
  public Object getItem(int position) {
    String first = phones.get(position).first;
    // For a source with no label, getItem fails instead of returning null.
    Intrinsics.checkNotNull(first);
    return first;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    Object obj = this.phones.get(position);
    Intrinsics.checkNotNullExpressionValue(obj, "phones[position]");
    KeyValueFlag phoneSource = (KeyValueFlag) obj;
    String sourceLabel = phoneSource.first;
    String sourceNumber = phoneSource.second;
    // Inflates a new row on every call, without reusing convertView and without a parent.
    View view = inflater.inflate(R.layout.ctd_select_source_dialog_item, null);
    TextView nameView = view.findViewById(R.id.name);
    TextView numberView = view.findViewById(R.id.number);
    Intrinsics.checkNotNullExpressionValue(nameView, "nameView");
    nameView.setText(sourceLabel);
    Intrinsics.checkNotNullExpressionValue(numberView, "numberView");
    numberView.setText(((PhoneNumberFormatter)this.contactService.getValue()).formatForDisplay(sourceNumber));
    // A disabled source keeps its label but hides its number line.
    if (!phoneSource.enabled) {
      numberView.setVisibility(View.GONE);
    }
    Intrinsics.checkNotNullExpressionValue(view, "view");
    return view;
  }
}
