/*
 * Collects a link, a title and a category in a dialog, then passes them to the registered Callback
 * and dismisses itself once they pass validation. Done checks the inputs in this order: empty
 * link, empty title, a category still on its "Select" entry, then a link that must start with the
 * chat invite address in the code. The first failure is reported and ends the check. setCallback
 * must be called before Done is tapped, because the callback field starts out null.
 */
package com.renrevia.statussaverpro.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.statussaverpro.R;
import com.renrevia.statussaverpro.adapter.CountriesAdapter;
import com.renrevia.statussaverpro.upload.UploadCountries;

import java.util.ArrayList;
import java.util.List;

public class UploadLinkFragment extends DialogFragment implements CountriesAdapter.OnMessageListener  {
    private EditText Link;
    private EditText Title;
    private Spinner category;
    private Button Done;
    private String link;
    private String title;
    private String Category;
    private List<UploadCountries> mUploadCountry;

    public static UploadLinkFragment newInstance() {

        return new UploadLinkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload_link, container, false);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.countries_recycler_view);
        mUploadCountry = new ArrayList<>();
        mUploadCountry.clear();
        Link = rootView.findViewById(R.id.link);
        Title = rootView.findViewById(R.id.title);
        Done = rootView.findViewById(R.id.btn_done);
        category = rootView.findViewById(R.id.Category);




        Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                link = Link.getText().toString();
                title = Title.getText().toString();
                // getSelectedItem returns null when the spinner has no items, and toString would
                // then throw.
                Category = category.getSelectedItem().toString();
                if (TextUtils.isEmpty(link)) {
                    Link.setError("Required");
                }  else if (TextUtils.isEmpty(title)) {
                    Title.setError("Required");
                }  else  {
                    // Any label that contains "Select", matched case-sensitively, counts as no
                    // choice, for example a "Select Category" placeholder.
                    if(Category.contains("Select")){
                        Toast.makeText(getContext(), "Select Category", Toast.LENGTH_SHORT).show();

                    }else {
                        String linkText = link.toLowerCase();
                        if (linkText.startsWith("https://chat.whatsapp.com")) {
                            callback.onClick(title, link, Category);
                            dismiss();
                        }else{
                            Toast.makeText(getActivity(), "Please Enter A Valid WhatsApp Group Link", Toast.LENGTH_LONG).show();

                        }

                    }


                }
            }

        });

        return rootView;
    }
   
    /**
     * Required by CountriesAdapter.OnMessageListener; clicks are ignored here.
     */
    @Override
    public void OnMessageClick(int position, View v) {

    }

    // 1. Defines the listener interface with a method passing back data result.
    public interface Callback {
        void onClick(String title,String link,String category);
    }

    // 2. Sets the listener.
    private Callback callback;
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
