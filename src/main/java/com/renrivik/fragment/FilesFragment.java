/*
 * Shows the files list of one chat host, passed in as a Parcelable argument through newInstance.
 * onCreateView binds the views, reads the host and then calls afterViews, which hands the host to
 * the FilesList. A long press on a file that has a non-blank URL opens ChatMenuDialogFragment,
 * where the URL can be copied or shared. A files-viewed analytics event is posted each time the
 * fragment becomes visible to the user.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.beta.R;
import com.renrivik.controls.FilesList;
import com.renrivik.model.ChatHost;
import com.renrivik.model.FileItem;
import com.renrivik.repositories.RepositoryManager;

import org.apache.commons.lang3.StringUtils;

public class FilesFragment extends BaseDialogFragment implements AdapterView.OnItemLongClickListener {
  private static final String ARG_CHAT_HOST = "chatHost";

  // Binds
  @BindView(R.id.filesView) FilesList list;
  /**
   * Shown by the list as its empty view when there are no files.
   */
  @BindView(R.id.noFilesView) View noFilesView;

  // Injects
  ClipboardManager clipboard;
  /**
   * clipboard and repoManager are set by the injection in onCreate.
   */
  public RepositoryManager repoManager;

  // Binder Unbinder
  private Unbinder unbinder;

  // Fields
  ChatHost chatHost;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RenriVikApplication.getComponent(getContext()).inject(this);
  }

  /**
   * Needs list and noFilesView to be bound and chatHost to be read first, so onCreateView calls it
   * only after both.
   */
  void afterViews() {
    list.setChatHost(chatHost);
    list.setEmptyView(noFilesView);
    list.setOnItemLongClickListener(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.files_list_layout, container, false);

    unbinder = ButterKnife.bind(this, view);

    // Read before afterViews, which hands this host to the list.
    chatHost = getArguments().getParcelable(ARG_CHAT_HOST);
    afterViews();

    return view;
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Posts on every change to visible, not only the first one.
    if (isVisibleToUser) {
      new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.TABS_FILES_VIEWED).post();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // This local shadows the bound field and uses the list that was pressed.
    FilesList list = (FilesList) parent;
    FileItem file = (FileItem) list.getItemAtPosition(position);
    boolean val = false;
    // A blank URL returns false, so the long press is left for other handling and no menu opens.
    if (StringUtils.isNotBlank(file.getUrl())) {
      val = true;

      ChatMenuDialogFragment dialog = ChatMenuDialogFragment.newInstance(file.getUrl());
      dialog.show(getFragmentManager(), "baseChatDialog");
    }

    return val;
  }

  public static FilesFragment newInstance(ChatHost chatHost) {
    FilesFragment fragment = new FilesFragment();

    Bundle args = new Bundle();
    args.putParcelable(ARG_CHAT_HOST, chatHost);
    fragment.setArguments(args);

    return fragment;
  }

  @Override protected String getTitle() {
    return getString(R.string.files);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
