/*
 * Shows the attached documents grouped by category in an expandable list, and opens a tapped
 * document in an outside viewer app. Each refresh binds AttachedDocumentSyncService only to read
 * which document ids are syncing. It then queries the database on a background handler thread,
 * hands the result to the adapter on the UI thread, and unbinds. Each local
 * "ATTACHED_DOCUMENT_SYNC_STATE_UPDATE" broadcast starts another refresh, so the status icons
 * follow sync progress. The handler thread must exist before the first getDocuments call in
 * onCreate.
 */
package com.mirenix.ezguard.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirenix.ezguard.App;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentsAndCategories;
import com.mirenix.ezguard.services.AttachedDocumentSyncService;
import com.mirenix.ezguard.utils.Media;

import java.util.ArrayList;
import java.util.List;

public class AttachedDocumentsListActivity extends EnvValidationWrapperActivity {
	private ExpandableListView documentsListView;
	private DocumentsExpandableListAdapter documentsExpandableListAdapter;
	private BroadcastReceiver syncStateUpdateReceiver;
	private HandlerThread dbActionsHandlerThread;
	private Handler dbActionsHandler;
	/**
	 * True while an unbindService call is still owed. onServiceBound clears it after unbinding,
	 * and onDestroy checks it so that a binding which never connected is still released.
	 */
	private boolean isServiceBound = false;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			onServiceBound(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Helpers.EZLog.log(getLocalClassName(), "srv.disc", "DocSynSrv");
		}
	};

	/**
	 * The syncing-id snapshot is read here, before the database work is posted, so the list shows
	 * the service state at bind time. The service is unbound as soon as the query is posted,
	 * because nothing else from it is needed.
	 */
	private void onServiceBound(IBinder service) {
		Helpers.EZLog.log(getLocalClassName(), "srv.bnd", "DocSynSrv");
		AttachedDocumentSyncService.AttachedDocumentSyncServiceBinder
				binder = (AttachedDocumentSyncService.AttachedDocumentSyncServiceBinder) service;
		AttachedDocumentSyncService attachedDocumentSyncService = binder.getService();
		final List<Long> currentlySyncingDocIds = attachedDocumentSyncService.getCurrentlySyncingDocumentIds();

		// The database query runs on the background looper so that the UI thread never blocks on
		// it. Only the adapter update goes back to the main thread.
		dbActionsHandler.post(new Runnable() {
			@Override
			public void run() {
				final List<AppConfigAttachedDocumentsAndCategories>
						groupedDocumentsList = App.getDatabase(getApplicationContext()).attachedDocumentDao().getDocuments();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						documentsExpandableListAdapter.setData(groupedDocumentsList, currentlySyncingDocIds);
						documentsExpandableListAdapter.notifyDataSetChanged();

						// Hide the loading and show message if no results
						if (groupedDocumentsList.size() == 0) {
							// setEmptyView makes the loading view appear whenever the adapter has
							// zero groups. Without this swap, an empty result would leave the
							// spinner up for good.
							findViewById(R.id.documentsLoading).setVisibility(View.GONE);
							findViewById(R.id.noDocumentsFound).setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

		isServiceBound = false;
		unbindService(serviceConnection);
	}

	public void getDocuments() {

		// hide the no doc msg if visible
		findViewById(R.id.noDocumentsFound).setVisibility(View.GONE);

		Intent serviceIntent = new Intent(this, AttachedDocumentSyncService.class);
		// Each broadcast calls this again. The OR keeps an earlier true result. For example, if
		// the first bind returned true and has not yet connected, a second call returning false
		// leaves the flag true, so onDestroy still unbinds.
		isServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE) || isServiceBound;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attached_documents_list);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The thread and its handler are created before getDocuments at the end of onCreate,
		// because onServiceBound posts to dbActionsHandler.
		dbActionsHandlerThread = new HandlerThread("dbActionsHandlerThread");
		dbActionsHandlerThread.start();
		dbActionsHandler = new Handler(dbActionsHandlerThread.getLooper());

		this.documentsListView = findViewById(R.id.documentsList);
		this.documentsExpandableListAdapter = new DocumentsExpandableListAdapter();
		this.documentsListView.setAdapter(this.documentsExpandableListAdapter);
		// Until the first groups arrive, the list has nothing to show, so the loading view stands
		// in for it.
		this.documentsListView.setEmptyView(findViewById(R.id.documentsLoading));

		AttachedDocumentsListActivity activity = this;
		this.documentsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view,
										int groupPosition, int childPosition, long id) {
				AppConfigAttachedDocument document
						= (AppConfigAttachedDocument) documentsExpandableListAdapter.getChild(groupPosition, childPosition);

				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The viewer gets a URI from Media.getFileUri for the document's file.
					// setFlags replaces any other flags with the read grant, which lets the
					// receiving app read that URI.
					i.setData(Media.getFileUri(getApplicationContext(), document.getDocumentFile(getApplicationContext())));
					i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(i);
				}
				catch(ActivityNotFoundException e) {
					// Reached when no installed app handles ACTION_VIEW for this URI. The user
					// gets a dismissible error dialog instead of a crash.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.drawable.ic_error_red_dialog_title)
							.setTitle(R.string.cannot_open_document_title)
							.setMessage(R.string.cannot_open_document_message)
							.setPositiveButton(R.string.dismiss, null);

					AlertDialog dialog = builder.create();
					dialog.show();

					Helpers.applyCustomDialogDesign(activity, dialog);
				}

				// Returning false reports the click as not consumed to the ExpandableListView.
				return false;
			}
		});

		// Any sync state update rebuilds the whole list through a fresh bind and query.
		syncStateUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getDocuments();
			}
		};
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(syncStateUpdateReceiver, new IntentFilter("ATTACHED_DOCUMENT_SYNC_STATE_UPDATE"));

		getDocuments();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStateUpdateReceiver);
		if (isServiceBound) {
			isServiceBound = false;
			unbindService(serviceConnection);
		}
		dbActionsHandlerThread.quitSafely();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The title is reapplied on every resume, before the superclass runs.
		setTitle(R.string.attached_documents);
		super.onResume();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Each group is one category row, and each child is one document from that category's
	 * getSortedDocuments list.
	 */
	class DocumentsExpandableListAdapter extends BaseExpandableListAdapter {
		private List<AppConfigAttachedDocumentsAndCategories> documentsData = new ArrayList<>();
		private List<Long> currentlySyncingDocIds = new ArrayList<>();

		/**
		 * Both lists are replaced by reference. The caller must call notifyDataSetChanged
		 * afterwards for the views to redraw.
		 */
		public void setData(List<AppConfigAttachedDocumentsAndCategories> documentsData, List<Long> currentlySyncingDocIds) {
			this.documentsData = documentsData;
			this.currentlySyncingDocIds = currentlySyncingDocIds;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// getChildrenCount counts the documents list, so getSortedDocuments must return a list
			// of the same length for every index to be valid.
			return this.documentsData.get(groupPosition)
					.getSortedDocuments().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which is consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			AppConfigAttachedDocument document
					= (AppConfigAttachedDocument) getChild(groupPosition, childPosition);

			// Rows are recycled, so every status icon is reset or set below on each bind rather
			// than relying on the view's previous state.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.attached_doc_item, null);
			}

			// hide the error icon
			convertView.findViewById(R.id.downloadFailed).setVisibility(View.GONE);

			// show the status icon for different statuses
			if(this.currentlySyncingDocIds.contains(document.id)) {
				// Syncing takes precedence: the loader shows and the failed icon stays hidden,
				// even when syncStatus is SYNC_FAILED.
				convertView.findViewById(R.id.downloadingLoader).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.downloadingLoader).setVisibility(View.GONE);

				// status 3: download failed
				if(document.syncStatus == AppConfigAttachedDocument.SYNC_FAILED) {
					convertView.findViewById(R.id.downloadFailed).setVisibility(View.VISIBLE);
				}
			}

			((TextView)convertView.findViewById(R.id.documentName)).setText(document.name);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.documentsData.get(groupPosition).documents.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.documentsData.get(groupPosition).category;
		}

		@Override
		public int getGroupCount() {
			return this.documentsData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			AppConfigAttachedDocumentCategory category
					= (AppConfigAttachedDocumentCategory) getGroup(groupPosition);

			// The header shows the category name and its child count, for example "(3)" for three
			// documents.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.attached_doc_category, null);
			}

			((TextView)convertView.findViewById(R.id.categoryTitle)).setText(category.name);
			((TextView)convertView.findViewById(R.id.docsCount)).setText(
					String.format("(%d)", getChildrenCount(groupPosition)));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Positions shift whenever a refresh replaces the data, so ids are not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// A child reported as not selectable gets no child click. onChildClick therefore only
			// opens documents synced successfully and not currently syncing; a SYNC_FAILED or
			// in-progress document stays inert.
			AppConfigAttachedDocument doc = (AppConfigAttachedDocument) getChild(groupPosition, childPosition);
			// only documents with status 2 that are not being synced can be opened
			return doc.syncStatus == AppConfigAttachedDocument.SYNCED_SUCCESSFULLY &&
					!this.currentlySyncingDocIds.contains(doc.id);
		}
	}
}
