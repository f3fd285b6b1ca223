/*
 * Shows an upgrade prompt built from an AppVersion passed in the arguments, then either opens an
 * app market or downloads the APK and hands it to the system installer. Confirm calls
 * startDownload; when that returns true the confirm layout is swapped for a progress bar fed by
 * the ResourceManager listener. On completion, API 26+ goes through checkAndInstall, which may
 * detour through the unknown-sources settings screen and return via onActivityResult before
 * installApp runs. The file field, set when the download starts, is the state installApp reads.
 * Version type 1 is a forced upgrade: the dialog cannot be cancelled, and failures reset the
 * layout instead of dismissing.
 */
package com.baijiahulian.maodou.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.FileUriUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.utils.MarketUtils
import com.ixtavan.ei.config.AppVersion
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.res.task.AppResourceItem
import com.baijiahulian.maodou.res.task.ResourceItem
import com.baijiahulian.maodou.res.task.ResourceManager
import com.meituan.android.walle.WalleChannelReader
import java.io.File
import kotlinx.android.synthetic.main.fragment_app_upgrade_dialog.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MaodouAppUpgradeDialogFragment : BaseDialogFragment<BaseViewModel>() {

  companion object {
    const val KEY_VERSION = "key_version"
    const val REQUEST_CODE_INSTALL = 212
  }

  /**
   * Counts market openings from the confirm button; once it reaches maxOpenAppStore, confirm falls
   * through to the direct APK download.
   */
  private var openToAppStore = 0
  private lateinit var appVersion: AppVersion
  /**
   * Set in the download's onStart; while it is still null, installApp launches no installer.
   */
  private var file: File? = null
  private lateinit var downloadProgressLayout: ViewGroup
  private lateinit var downloadProgressBar: ProgressBar

  /**
   * With a market available, the first two confirm taps open it and the third starts the direct
   * download.
   */
  private val maxOpenAppStore = 2

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_app_upgrade_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    initData()
    initView(view)

    initListener()
  }

  private fun initData() {
    // Throws if the arguments are missing or KEY_VERSION does not hold an AppVersion.
    appVersion = requireArguments().get(KEY_VERSION) as AppVersion
  }

  private fun initListener() {
    cancelBtn.setOnClickListenerWithEffect {
      dismiss()
      // On a forced upgrade, cancelling also finishes the host activity.
      if (appVersion.type == 1) {
        action = 0
        requireActivity().finish()
      }
    }
    confirmBtn.setOnClickListenerWithEffect {
      // A false result (market opened, or no APK URL) leaves the confirm layout showing so the
      // user can tap again.
      startDownload().also { result ->
        if (result) {
          confirmLayout.visibility = View.GONE
          downloadProgressLayout.visibility = View.VISIBLE
          downloadProgressLayout.setBackgroundColor(Color.TRANSPARENT)
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the unknown-sources settings screen opened by checkAndInstall uses this request code.
    if (requestCode == REQUEST_CODE_INSTALL) {
      if (resultCode == Activity.RESULT_OK) {
        installApp()
      } else {
        showToastOnTop("安装失败")

        if (appVersion.type != 1) {
          dismiss()
        } else {
          resetStatus()
        }
      }
    }
    XLog.instance.debug(
      "AppUpgradeDialogFragment", "onActivityResult: $requestCode $resultCode === openToAppStore:$openToAppStore"
    )
  }

  private fun startDownload(): Boolean {
    // The channel decides which market MarketUtils checks, with "testid" used when the APK carries
    // no channel.
    val channel = WalleChannelReader.getChannel(MainApplication.instance) ?: "testid"
    //  跳转到Apk市场提交下载
    if (openToAppStore < maxOpenAppStore) {
      if (MarketUtils.isMarketAvailable(
          channel, requireContext(), requireContext().packageName
        )
      ) {
        openToAppStore++
        XLog.instance.debug("BaseDialogFragment", "openToAppStore $openToAppStore")
        return false
      }
    }

    // Without a URL, and with the market not used, confirm does nothing.
    if (appVersion.apkUrl.isNullOrEmpty()) {
      XLog.instance.debug("BaseDialogFragment", "appVersion.apkUrl ${appVersion.apkUrl}")
      return false
    }
    // The download runs off the main thread, so callbacks that touch views go through
    // runOnUiThread.
    lifecycleScope.launch(Dispatchers.IO) {
      //  准备下载
      val item = AppResourceItem()
      item.url = appVersion.apkUrl
      // The offer names no md5.
      item.md5 = ""
      item.unzip = false
      item.version = appVersion.versionName
      item.name = "gushi_app"
      item.type = AppResourceItem.ItemType.APP
      item.cacheable = false

      val type = ResourceManager.getInstance(requireContext()).findResourceType(item.name)
      // The target path is filesDir plus the directory and file name of the resource type looked
      // up by item name.
      item.path = requireContext().filesDir.absolutePath + File.separator + type.dirName +
          File.separator + type.fileName
      ResourceManager.getInstance(requireContext())
        .startTask(
          item, object : ResourceItem.Listener {
            override fun onStart(resource: ResourceItem) {
              file = File(item.path)
            }

            override fun onProgress(resource: ResourceItem, progress: Float) {
              activity?.runOnUiThread {
                // Progress arrives as a fraction and is scaled by 100, so 0.42 becomes 42.
                downloadProgressBar.progress = (progress * 100).toInt()
              }
            }

            override fun onError(resource: ResourceItem, code: Int, message: String) {
              XLog.instance.debug("BaseDialogFragment", "errorCode $code, msg $message")
              showToastOnTop("更新错误")

              if (appVersion.type != 1) {
                dismiss()
              } else {
                resetStatus()
              }
            }

            override fun onComplete(resource: ResourceItem, payload: ResourceItem.Payload?) {
              // From API 26 installing unknown apps needs a per-app permission, which
              // checkAndInstall checks first.
              if (Build.VERSION.SDK_INT >= 26) {
                checkAndInstall()
              } else {
                installApp()
              }
            }
          })
    }
    return true
  }

  private fun checkAndInstall() {
    // When this is false the user is sent to settings, and installApp only runs if that screen
    // returns RESULT_OK.
    val canInstallUnknownApp = requireContext().packageManager.canRequestPackageInstalls()
    XLog.instance.debug("AppUpgradeDialogFragment", "startDownload: $canInstallUnknownApp")
    if (canInstallUnknownApp) {
      installApp()
    } else {
      val uri = Uri.parse("package:${requireContext().packageName}")
      val packageUri = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)

      showToastOnTop("请选择允许安装应用")
      @Suppress("DEPRECATION") startActivityForResult(
        packageUri, REQUEST_CODE_INSTALL
      )
    }
  }

  private fun installApp() {
    val file = this.file
    if (file == null) {
      if (appVersion.type != 1) {
        dismiss()
      }
      return
    }
    val intent = Intent(Intent.ACTION_VIEW)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // The file is shared through a content URI; from API 24 the installer also needs the read
    // grant added below.
    val uri = FileUriUtil.getUriForFile(requireContext(), file)

    if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    intent.setDataAndType(
      uri, "application/vnd.android.package-archive"
    )

    requireActivity().startActivity(intent)

    // A forced upgrade keeps the dialog and restores the confirm layout so the user can retry.
    if (appVersion.type != 1) {
      XLog.instance.debug("AppUpgradeDialogFragment", "不是强制升级，取消弹窗，跳转安装")
      dismiss()
    } else {
      resetStatus()
    }
  }

  private fun initView(view: View) {
    titleTextView.text = appVersion.title
    // Each "|" in the content is shown as a line break.
    tipTextView.text = appVersion.content.replace("|", "\n")
    downloadProgressBar = view.findViewById(R.id.downloadProgressBar)
    downloadProgressLayout = view.findViewById(R.id.downloadProgressLayout)

    // A forced upgrade (type 1) cannot be dismissed
    if (appVersion.type == 1) {
      setCancelable(false)
    }
  }

  private fun resetStatus() {
    // Posted to the UI thread because download listener callbacks also call this.
    requireActivity().runOnUiThread {
      confirmLayout.visibility = View.VISIBLE
      downloadProgressLayout.visibility = View.GONE
    }
  }
}
