/*
 * Shows the receipt for a processed payment from the Transaction in the "TRANSACTION" argument:
 * amount, tender, store and loyalty earned. Payments made with the "LOYALTY" tender hide the
 * loyalty block, and the single button finishes the current activity.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.androidutils.views.BottomButtonView;

public class PaymentSuccessFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_success, container, false);

        final Transaction transaction = (Transaction)getArguments().getSerializable("TRANSACTION");

        // The comparison is case-sensitive, so only the exact "LOYALTY" tender hides the block.
        // INVISIBLE rather than GONE keeps the space, so the rest of the layout does not shift.
        if(transaction.tender.equals("LOYALTY"))
        {
            view.findViewById(R.id.success_fragment_loyalty_wrapper).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.success_fragment_loyalty_divider).setVisibility(View.INVISIBLE);
        }

        TextView earned = (TextView) view.findViewById(R.id.success_fragment_earned);
        // A value of 0 shows the pending string in place of an amount; any other value, such as
        // 500, goes to formatRand.
        earned.setText(transaction.loyaltyEarned == 0 ? getString(R.string.pending) : CurrencyFormatter.formatRand(transaction.loyaltyEarned));

        TextView amount = (TextView) view.findViewById(R.id.success_fragment_amount);
        amount.setText(CurrencyFormatter.formatRand(transaction.processedAmount));

        TextView method = (TextView) view.findViewById(R.id.success_fragment_method);
        method.setText(transaction.tender);

        TextView store = (TextView) view.findViewById(R.id.success_fragment_store);
        // toUpperCase() uses the device's default locale.
        store.setText(transaction.store.name.toUpperCase());

        BottomButtonView bottom = (BottomButtonView) view.findViewById(R.id.success_fragment_action);
        bottom.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
