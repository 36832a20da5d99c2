/*
 * Shows a local PDF file whose path arrives in the EXTRA_PDF_PATH extra, under a fixed title,
 * opening at page 1 and registering itself for page-change callbacks. Without that extra the view
 * stays empty; when the library reports the file missing, a short toast is shown instead.
 */
package com.lordemex.channel.html;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;

import java.io.File;

/**
 * 浏览PDF文档
 */

public class PDFReadAct extends BaseActivity implements OnPageChangeListener {
    private String TAG = "[PDFReadAct]";
    private PDFView pdfView;
    public static final String EXTRA_PDF_PATH = "EXTRA_PDF_PATH";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_pdf);
        pdfView = (PDFView) findViewById(R.id.act_pdf_view);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("保险条款");
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_PDF_PATH)) {
            String path = getIntent().getExtras().getString(EXTRA_PDF_PATH);
            XLog.d(TAG, path);

            try {
                assert path != null;
                File file = new File(path);
                pdfView.fromFile(file).defaultPage(1).onPageChange(this).load();
            } catch (FileNotFoundException e) {
                // Only the library's own FileNotFoundException is handled here; other unchecked
                // exceptions from loading propagate.
                UIUtils.toastShort("文件打开失败");
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
