/*
 * Renders each SongItem of the download list into an item_download row. The row shows the item's
 * name, a status text, a progress bar, and whichever of the download, clear and stop icons its
 * download status calls for. Taps on those icons and on the row container are passed to the owning
 * screen as child clicks; the adapter keeps no state of its own.
 */
package com.lorsara.ui.download;

import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorsara.R;
import com.lorsara.model.SongItem;

public class DownloadAdapter extends BaseQuickAdapter<SongItem, BaseViewHolder> implements LoadMoreModule {

    public DownloadAdapter() {
        super(R.layout.item_download);
        addChildClickViewIds(R.id.ivDownload, R.id.ivClear,
                R.id.ivStop, R.id.viewContainer);
    }

    @Override
    protected void convert(BaseViewHolder holder, SongItem item) {
        ProgressBar progressBar = holder.getView(R.id.progressBar);
        // Each branch sets all three icons because rows are recycled and would otherwise keep the
        // icons of the item bound before. A status outside these four leaves the status views as
        // they were, and only the name below is set.
        if (item.getDownloadStatus() == SongItem.DownloadStatus.COMPLETE) {
            holder.setText(R.id.tvStatus, R.string.download_success);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.INVISIBLE);
            holder.setVisible(R.id.ivDownload, false);
            holder.setVisible(R.id.ivClear, true);
            holder.setVisible(R.id.ivStop, false);
        } else if (item.getDownloadStatus() == SongItem.DownloadStatus.DOWNLOADING) {
            // The percent is passed as is, so it is measured against the bar's max from the
            // layout.
            progressBar.setProgress(item.getDownloadPercent());
            progressBar.setVisibility(View.VISIBLE);
            holder.setText(R.id.tvStatus, R.string.exo_download_downloading);
            holder.setVisible(R.id.ivDownload, false);
            holder.setVisible(R.id.ivClear, false);
            holder.setVisible(R.id.ivStop, true);
        } else if (item.getDownloadStatus() == SongItem.DownloadStatus.STOP) {
            holder.setText(R.id.tvStatus, R.string.download_cancel);
            progressBar.setVisibility(View.INVISIBLE);
            holder.setVisible(R.id.ivDownload, true);
            holder.setVisible(R.id.ivClear, false);
            holder.setVisible(R.id.ivStop, false);
        } else if (item.getDownloadStatus() == SongItem.DownloadStatus.QUEUE) {
            // A queued item offers only the clear icon, like a finished one, while a stopped item
            // offers only download so it can be started again.
            holder.setText(R.id.tvStatus, R.string.download_in_queue);
            progressBar.setVisibility(View.INVISIBLE);
            holder.setVisible(R.id.ivDownload, false);
            holder.setVisible(R.id.ivClear, true);
            holder.setVisible(R.id.ivStop, false);
        }

        holder.setText(R.id.tvName, item.getName());
    }
}
