/*
 * Fetches the user's VIP records for one doctor and stores the response in the shared vipsResp
 * holder for the caller. It then runs at most one DoctorViewModel update. The checks go in order:
 * network failure, then errcode, then an empty record list, then whether this doctor's records
 * have quota for the chosen mode.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetUserVipsResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckVipRequestTask(private val vipsResp: Ref.ObjectRef<GetUserVipsResponse?>, private val accessToken: String, private val doctorId: String, private val consultationMode: Int, private val viewModel : DoctorViewModel) {
    suspend operator fun invoke() {
        try {
            vipsResp.element = RetrofitClient.service.getVipInfo(accessToken, doctorId)
        } catch (e: Exception) {
            // The updates run on Main. After a network failure, vipsResp keeps its previous value.
            e.printStackTrace(); e.message; withContext(Dispatchers.Main) {  CheckVipNetworkErrorUpdate(viewModel)() }
            // Returning here skips the errcode check, so a failure fires only the network-error
            // update.
            return
        }
                // A null response also fails this check and reaches CheckVipInfoFailedUpdate.
                if (vipsResp.element?.errcode == 0) {
                    val vips = vipsResp.element?.vips
                    // Null or empty records skip the quota scan: mode 99 gets
                    // CheckVipStatusThreeUpdate, and every other mode gets
                    // CheckVipBookPaymentUpdate.
                    if (vips.isNullOrEmpty()) {
                        if (consultationMode == 99) {
                          withContext(Dispatchers.Main) { CheckVipStatusThreeUpdate(viewModel)() }
                        } else {
                          withContext(Dispatchers.Main) { CheckVipBookPaymentUpdate(viewModel)() }
                        }
                        return
                    }
                    // consultation modes: 1 phone, 2 video, 3 offline, 99 extra number
                    var hasQuota=false;var hasAddNumber=false
                    for (vip in vips) {
                        // Any one matching record with a positive count sets the flag. For
                        // example, mode 2 with res_video values 0 and 3 sets hasQuota.
                        if (vip.doctor_id != doctorId) continue
                        // A mode outside 1, 2, 3 and 99 leaves both flags false, so no update
                        // fires.
                        when (consultationMode) { 1 -> if (vip.res_phone>0) hasQuota=true; 2 -> if (vip.res_video>0) hasQuota=true; 3 -> if (vip.res_underline>0) hasQuota=true; 99 -> if (vip.add_number>0) hasAddNumber=true }
                    }
                    // Mode 99 is decided here alone, by whether any matching record had add_number
                    // above zero.
                    if (consultationMode == 99) withContext(Dispatchers.Main) { if (hasAddNumber) CheckVipStatusTwoUpdate(viewModel)() else CheckVipStatusThreeRetryUpdate(viewModel)() } else {
                        // Modes 1 to 3 with quota get CheckVipStatusOneUpdate. Without quota,
                        // including when no record matches this doctor, each mode gets its own
                        // quota-short update.
                        if (hasQuota) { if (consultationMode == 99) withContext(Dispatchers.Main) { CheckVipStatusTwoRetryUpdate(viewModel)() } else withContext(Dispatchers.Main) { CheckVipStatusOneUpdate(viewModel)() } }
                        else when (consultationMode) { 1 -> withContext(Dispatchers.Main) { CheckVipVoiceQuotaShortUpdate(viewModel)() }; 2 -> withContext(Dispatchers.Main) { CheckVipVideoQuotaShortUpdate(viewModel)() }; 3 -> withContext(Dispatchers.Main) { CheckVipOfflineQuotaShortUpdate(viewModel)() } }
                    }
                } else { withContext(Dispatchers.Main) { CheckVipInfoFailedUpdate(viewModel)() } }
    }
}
