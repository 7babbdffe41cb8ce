/*
 * Keeps outgoing reports in a local database queue and passes unsent ones to ReportsQueueService
 * by binding to it. queueReport saves a report and its requests on a background task, then calls
 * evaluateQueue with the new queue size. evaluateQueue broadcasts the count and, when the queue is
 * non-empty and the app is online, binds with an evaluate action. On that bind the service's
 * buffered ids are excluded from a database query, and any reports left trigger a second bind that
 * starts the service and hands it the list. The pending action and the fetched list sit in fields
 * until onServiceBound reads them, and that method unbinds once its action has run.
 */
package com.mirenix.ezguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirenix.ezguard.data.ReportLocationSerializer;
import com.mirenix.ezguard.data.UTCDateAdapter;
import com.mirenix.ezguard.data.entities.BaseReport;
import com.mirenix.ezguard.data.entities.LiveReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReport;
import com.mirenix.ezguard.data.entities.QueuedReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReportWithRequests;
import com.mirenix.ezguard.data.entities.ReportAttendance;
import com.mirenix.ezguard.data.entities.ReportForm;
import com.mirenix.ezguard.data.entities.ReportIncident;
import com.mirenix.ezguard.data.entities.ReportMyLocation;
import com.mirenix.ezguard.data.entities.ReportPanic;
import com.mirenix.ezguard.data.entities.ReportPanicVideo;
import com.mirenix.ezguard.data.entities.ReportScan;
import com.mirenix.ezguard.services.ReportsQueueService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ReportQueuingManager {

	private Context context;
	/**
	 * Action to run when the next binding connects. Only one is held, so a second
	 * bindServiceWithAction before the connection arrives replaces the first.
	 */
	private Integer serviceAction;
	/**
	 * Holds this same instance; onServiceBound passes it to dbGetUnconsumedReports.
	 */
	private ReportQueuingManager reportQueuingManager;
	/**
	 * Filled by dbGetUnconsumedReports, read by the CONSUME_REPORTS branch, then replaced with an
	 * empty list.
	 */
	private List<QueuedReportWithRequests> reportsForSubmission = new ArrayList<>();
	/**
	 * Last count passed to evaluateQueue; sent to the service as the "queueSize" extra when
	 * consuming.
	 */
	private int queueSize = 0;

	/**
	 * Values stored in serviceAction. CLEAR_REPORTS_QUEUE and STOP_SERVICE take the same branch:
	 * both stop the service.
	 */
	private static final int EVALUATE_REPORTS_FOR_PROCESSING = 1;
	private static final int CONSUME_REPORTS = 2;
	private static final int CLEAR_REPORTS_QUEUE = 3;
	private static final int STOP_SERVICE = 4;

	public ReportQueuingManager(Context context) {
		this.context = context;
		reportQueuingManager = this;
	}

	/**
	 * Shared by every bind; a connection forwards to onServiceBound, which runs the pending
	 * action.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			onServiceBound(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
            Helpers.EZLog.log("RQM", "srv.disc", "RQSrv");
		}
	};

	/**
	 * The queued entry is stamped with the current epoch millis, the report type and session id,
	 * with null, null and 0 in its other fields. Requests are serialized with getGson here on the
	 * caller's thread, and only the database write runs in the background.
	 */
	public void queueReport(BaseReport report) {
		Helpers.EZLog.log("RQM", "rep.qing", report.getTypeForLog(), report.loggingSessionId);
		Helpers.logBatteryLevel(context);
		new dbQueueReport(this).execute(
				new QueuedReportWithRequests(
						new QueuedReport(System.currentTimeMillis(), report.getReportType(), null, null, 0, report.loggingSessionId),
						report.getReportRequests(getGson())
				)
		);
	}

	/**
	 * A null size means the count is unknown, so dbEvaluateQueue reads it and calls back with a
	 * number. With a count of 3 while online, the service is bound to evaluate and 3 is broadcast.
	 * With 0, only the broadcast happens.
	 */
	public void evaluateQueue(@Nullable Integer queueSize) {
		if (queueSize == null) {
			new dbEvaluateQueue(this).execute();
		}
		else {
			this.queueSize = queueSize;
			if (queueSize > 0) {
				if (!Helpers.inOfflineMode(context))
					bindServiceWithAction(EVALUATE_REPORTS_FOR_PROCESSING);
				else
                    Helpers.EZLog.log("RQM", "repQ.evalNtEmp", "oflnNtSub");
			}
			// Runs even offline or at zero, so listeners and the stored count always match the
			// latest value.
			broadcastQueueStatusUpdate(context, queueSize, null);
		}
	}

	/**
	 * The database is emptied first, and ClearQueue then binds with CLEAR_REPORTS_QUEUE to stop
	 * the service.
	 */
	public void clearQueue() {
		new ClearQueue(this).execute();
	}

	public void stopService() {
		bindServiceWithAction(STOP_SERVICE);
	}

	/**
	 * Picks the entity class whose factory rebuilds a live request for the stored request. An
	 * unlisted type throws a RuntimeException.
	 */
	public static LiveReportRequest getLiveReportRequestInstance(int reportType, QueuedReportRequest request, @Nullable JSONObject retryRequest) {
		switch (reportType) {
			case BaseReport.REPORT_TYPE_MY_LOCATION:
				return ReportMyLocation.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_SCAN:
				return ReportScan.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_INCIDENT:
				return ReportIncident.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_ATTENDANCE:
				return ReportAttendance.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_FORM:
				return ReportForm.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_PANIC:
				return ReportPanic.getLiveReportRequest(request, retryRequest);
			case BaseReport.REPORT_TYPE_PANIC_VIDEO:
				return ReportPanicVideo.getLiveReportRequest(request, retryRequest);
            default:
                throw new RuntimeException("Invalid reportType supplied");
        }
    }

	/**
	 * Each non-null argument adds one extra. The queue size is also saved to shared preferences
	 * with commit, which writes synchronously on the calling thread. With both arguments null, an
	 * intent with no extras is still sent.
	 */
	public static void broadcastQueueStatusUpdate(Context context, @Nullable Integer queueSize, @Nullable Integer currentlySending) {

		Intent intent = new Intent("REPORT_QUEUE_STATUS_UPDATE");

		if (currentlySending != null) {
			intent.putExtra("currentlySending", currentlySending);
            Helpers.EZLog.log("RQM", "repQ.sttsBrdcst", "'currentlySending': " + currentlySending, null);
		}
		if (queueSize != null) {
			intent.putExtra("pendingReportsCount", queueSize);

			SharedPreferences mPrefs = context.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS",0);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("com.mirenix.ezguard.UnsentReportsCount", queueSize);
			editor.commit();
            Helpers.EZLog.log("RQM", "repQ.sttsBrdcst", "'QSz': " + queueSize, null);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Builds a new instance on each call. Location and Date use the project's adapters, and
	 * serializeNulls keeps null fields as explicit JSON nulls.
	 */
	private static Gson getGson() {
		return new GsonBuilder()
				.registerTypeAdapter(Location.class, new ReportLocationSerializer())
				.registerTypeAdapter(Date.class, new UTCDateAdapter())
				.serializeNulls()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
				.create();
	}

	/**
	 * The action is stored before binding because onServiceConnected arrives later.
	 * BIND_AUTO_CREATE creates the service if it is not running.
	 */
	private void bindServiceWithAction(int action) {
		serviceAction = action;
		Intent goToReportsQueueServiceIntent = new Intent(context, ReportsQueueService.class);
		context.bindService(goToReportsQueueServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The binder must be a ReportsQueueServiceBinder, or the cast throws.
	 */
	private void onServiceBound(IBinder service) {
        Helpers.EZLog.log("RQM", "srv.bnd", "RQSrv");

		ReportsQueueService myService = ((ReportsQueueService.ReportsQueueServiceBinder) service).getService();

		// Run the pending action once, then release the binding
		if (serviceAction != null) {
			switch (serviceAction) {
				case CONSUME_REPORTS:
					try {
						// Starting the service as well as binding to it keeps it running after the
						// unbindService call at the end of this method.
						Intent intent = new Intent(context, ReportsQueueService.class);
						intent.putExtra("queueSize", queueSize);
						context.startService(intent);
                        Helpers.EZLog.log("RQM", "srv.sndTsk", String.format("RQSrv.cnsmRep (%s){%s}", reportsForSubmission.size(), getReportIdsForSubmission()));
						myService.consumeReportsList(reportsForSubmission);
					}
					catch (IllegalStateException ise) {
                        Helpers.EZLog.log("RQSrv", "srv.intDlvrErr", ise.getMessage());
					}
					// Reset in both outcomes, so a later consume uses only a freshly fetched list.
					reportsForSubmission = new ArrayList<>();
					break;
				case EVALUATE_REPORTS_FOR_PROCESSING:
					// Ids the service already holds are passed as exclusions, so the query returns
					// only reports the service has not yet received.
					List<Integer> reportsAlreadyInProcessing = myService.getBufferedReportIdsSinceStart();
					if (!reportsAlreadyInProcessing.isEmpty())
						Helpers.EZLog.log("RQM", "srv.bufRepIdSiStr", reportsAlreadyInProcessing);
					new dbGetUnconsumedReports(reportQueuingManager, reportsAlreadyInProcessing).execute();
					break;
				case CLEAR_REPORTS_QUEUE:
				case STOP_SERVICE:
                    Helpers.EZLog.log("RQM", "srv.sndTsk", "RQSrv.stp");
					myService.stopSafe();
					break;
			}
			// Cleared so a reconnection with no new action does nothing.
			serviceAction = null;
		}
		// Released after every action, which is why consuming needs its own second bind.
		context.unbindService(mConnection);
	}

	/**
	 * Ids joined for logging, for example reports 5 and 6 give "5, 6".
	 */
	private String getReportIdsForSubmission() {
		List<Object> ids = new ArrayList<>();
		for (QueuedReportWithRequests rep : reportsForSubmission)
			ids.add(rep.report.id);
		return TextUtils.join(", ", ids);
	}

	/**
	 * Counts the queue off the main thread. The weak reference lets the manager be collected while
	 * the task runs; in that case null is returned and onPostExecute skips the callback.
	 */
	private static class dbEvaluateQueue extends AsyncTask<Void, Void, Integer> {

		private WeakReference<ReportQueuingManager> reportQueuingManager;

		dbEvaluateQueue(ReportQueuingManager reportQueuingManager) {
			this.reportQueuingManager = new WeakReference<>(reportQueuingManager);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ReportQueuingManager manager = this.reportQueuingManager.get();
			if (manager == null) {
				return null;
			}
			return App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().getQueueSize();
		}

		@Override
		protected void onPostExecute(Integer queueSize) {
			ReportQueuingManager reportQueuingManager = this.reportQueuingManager.get();
			if (queueSize != null && reportQueuingManager != null) {
				reportQueuingManager.evaluateQueue(queueSize);
			}
		}
	}

	/**
	 * The report row and its request rows are written in one transaction, so both are saved
	 * together or neither is.
	 */
	public static class dbQueueReport extends AsyncTask<QueuedReportWithRequests, Void, Integer> {

		private WeakReference<ReportQueuingManager> reportQueuingManager;

		dbQueueReport(ReportQueuingManager reportQueuingManager) {
			this.reportQueuingManager = new WeakReference<>(reportQueuingManager);
		}

		@Override
		protected Integer doInBackground(final QueuedReportWithRequests... reports) {
			final ReportQueuingManager manager = this.reportQueuingManager.get();
			if (manager == null) {
				return null;
			}
			final QueuedReportWithRequests reportWithRequests = reports[0];
			App.getDatabase(manager.context.getApplicationContext()).runInTransaction(new Runnable() {
				@Override
				public void run() {
					App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().insertReportToQueue(reportWithRequests.report);
                    Helpers.EZLog.log("RQM", "rep.svdDB", "'repId': " + reportWithRequests.report.id, reportWithRequests.report.loggingSessionId);
					// Copies report.id, as it stands after the insert, into every request's
					// queuedReportId before the requests are inserted.
					for (QueuedReportRequest reportRequest : reportWithRequests.requests) {
						reportRequest.queuedReportId = reportWithRequests.report.id;
					}
					App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().insertQueuedReportRequests(reportWithRequests.requests);
                    Helpers.EZLog.log("RQM", "rep.req.svdDB", "'repId': " + reportWithRequests.report.id, reportWithRequests.report.loggingSessionId);
				}
			});
			// The count is read after the transaction, so it includes the new report;
			// onPostExecute then re-evaluates, which may start sending.
			return App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().getQueueSize();
		}

		@Override
		protected void onPostExecute(Integer queueSize) {
			ReportQueuingManager reportQueuingManager = this.reportQueuingManager.get();
			if (queueSize != null && reportQueuingManager != null)
				reportQueuingManager.evaluateQueue(queueSize);
		}
	}

	/**
	 * Fetches queued reports not in the exclusion list. The list is copied in the constructor, so
	 * later changes to the caller's list do not affect the query.
	 */
	public static class dbGetUnconsumedReports extends AsyncTask<Void, Void, List<QueuedReportWithRequests>> {

		private WeakReference<ReportQueuingManager> reportQueuingManager;
		private List<Integer> reportsAlreadyInProcessing;

		dbGetUnconsumedReports(ReportQueuingManager reportQueuingManager, List<Integer> reportsAlreadyInProcessing) {
			this.reportQueuingManager = new WeakReference<>(reportQueuingManager);
			this.reportsAlreadyInProcessing = new ArrayList<>(reportsAlreadyInProcessing);
		}

		@Override
		protected List<QueuedReportWithRequests> doInBackground(Void... params) {
			ReportQueuingManager manager = this.reportQueuingManager.get();
			if (manager == null) {
				return null;
			}
			return App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().getUnconsumedReports(reportsAlreadyInProcessing);
		}

		@Override
		protected void onPostExecute(List<QueuedReportWithRequests> reportsForSubmission) {
			ReportQueuingManager submitter = this.reportQueuingManager.get();
			if (submitter == null) {
				return;
			}
			// An empty result ends the cycle. Otherwise the list is stored for onServiceBound and
			// a fresh bind is made, since the evaluate bind was already released.
			if (reportsForSubmission.size() > 0) {
				submitter.reportsForSubmission = reportsForSubmission;
				submitter.bindServiceWithAction(CONSUME_REPORTS);
			}
		}
	}

	/**
	 * Deletes every queued report, then reads the count back from the database instead of assuming
	 * zero.
	 */
	public static class ClearQueue extends AsyncTask<Void, Void, Integer> {

		private WeakReference<ReportQueuingManager> reportQueuingManager;

		ClearQueue(ReportQueuingManager reportQueuingManager) {
			this.reportQueuingManager = new WeakReference<>(reportQueuingManager);
		}

		@Override
		protected Integer doInBackground(Void... reports) {
			ReportQueuingManager manager = this.reportQueuingManager.get();
			if (manager == null)
				return null;
			App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().clearQueue();
            Helpers.EZLog.log("RQM", "repQ.clr", null, null);
			return App.getDatabase(manager.context.getApplicationContext()).queuedReportDao().getQueueSize();
		}

		@Override
		protected void onPostExecute(Integer queueSize) {
			ReportQueuingManager manager = this.reportQueuingManager.get();
			// Binds to stop the service and broadcasts the count read after clearing, which also
			// updates the stored preference.
			if (queueSize != null && manager != null && manager.context != null) {
				manager.bindServiceWithAction(CLEAR_REPORTS_QUEUE);
				broadcastQueueStatusUpdate(manager.context, queueSize, null);
			}
		}
	}
}
