/*
 * Shows one VidaMessage, taken from the "message" argument, as a detail view with subject,
 * recipient, date, body and an optional footer. The recipient is the current user's name from the
 * application's user store. The date goes through VidaApplication.formatTimestamp, so the hosting
 * activity's application must be a VidaApplication.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.VidaMessage;

public class MessageItemFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
		View rootView = inflater.inflate(R.layout.fragment_message_item, container, false);

        final VidaMessage message = (VidaMessage) getArguments().getSerializable("message");

        TextView subject = (TextView) rootView.findViewById(R.id.message_item_subject);
        subject.setText(message.subject);

        VidaApplication app = (VidaApplication)getActivity().getApplication();
        TextView to = (TextView) rootView.findViewById(R.id.to_value_id);
        to.setText(app.getUserStore().getUserName()); // TODO should this formatted

        TextView date = (TextView) rootView.findViewById(R.id.message_item_date);
        date.setText(app.formatTimestamp(message.createDate));

        TextView text = (TextView) rootView.findViewById(R.id.message_item_message);
        text.setText(message.message);


        // The footer is revealed only when footerMessage has text. A footer subject without a
        // message stays hidden, and otherwise the footer keeps the visibility the layout gives it.
        if (message.footerMessage != null && !message.footerMessage.isEmpty())
        {
            View footer = rootView.findViewById(R.id.message_detail_footer);
            footer.setVisibility(View.VISIBLE);

            TextView footerSubject = (TextView) rootView.findViewById(R.id.message_detail_footer_subject);
            // A null footerSubject shows as empty text above the body.
            footerSubject.setText(message.footerSubject);

            TextView footerBody = (TextView) rootView.findViewById(R.id.message_detail_footer_body);
            footerBody.setText(message.footerMessage);
        }

		return rootView;
	}
}
