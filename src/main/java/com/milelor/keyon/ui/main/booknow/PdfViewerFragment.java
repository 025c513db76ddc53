/*
 * Displays the rental agreement PDF bundled in the app's assets. onCreateView inflates the layout,
 * finds the PDF view and starts loading before returning the root, and getTitle supplies the
 * screen title.
 */
package com.milelor.keyon.ui.main.booknow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseChildFragment;

public class PdfViewerFragment extends BaseChildFragment{

    private PDFView pdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        initView(root);
        // Loads the file by name from the assets folder.
        pdfView.fromAsset("rental_agreement.pdf")
                .load();
        return root;
    }

    private void initView(View root) {
        pdfView = root.findViewById(R.id.pdfView);
    }

    @Override
    public int getTitle() {
        return R.string.title_rental_agreement;
    }
}
