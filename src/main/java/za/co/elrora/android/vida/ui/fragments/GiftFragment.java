/*
 * Shows a gift's amount, read from the "GIFT" argument, both on its own and inside a description
 * string where the amount is set in bold. The arguments must hold a Gift under that key before the
 * view is created.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Gift;

public class GiftFragment extends Fragment{

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gift_fragment, container, false);

        Gift gift = (Gift)getArguments().getSerializable("GIFT");
        // Integer division drops the remainder: a value of 12550 shows as R125, and 99 shows as
        // R0.
        String amountText = String.format("R%d", gift.value / 100);
        TextView amount = (TextView) view.findViewById(R.id.gift_fragment_amount);
        amount.setText(amountText);


        TextView description = (TextView) view.findViewById(R.id.gift_fragment_description);
        // getString fills the resource's format argument with amountText, giving the full sentence
        // that the span below is applied to.
        String text = getString(R.string.gift_description, amountText);
        Spannable boldAmount = new SpannableString(text);
        // The bold span covers the amount where the description places it.
        int start = text.indexOf(amountText);
        boldAmount.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + amountText.length(), 0);
        description.setText(boldAmount);

        return view;
    }

}
