/*
 * Declares the Koin dependency graph: one module registers fourteen screen view models, another
 * registers a shared network service built by RetrofitClient against a fixed base URL, and
 * appModule bundles both for loading at startup.
 */
package com.briveno.mingxintai.di

import com.briveno.mingxintai.model.api.ApiService
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.ui.viewmodule.AdviceViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorBookViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorConsultationViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorFollowViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorIncomeViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorListViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorViewModel
import com.briveno.mingxintai.ui.viewmodule.DoctorVipsViewModel
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserBookViewModel
import com.briveno.mingxintai.ui.viewmodule.UserCardViewModel
import com.briveno.mingxintai.ui.viewmodule.UserFollowViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.ui.viewmodule.UserOrderViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each view model is built with no constructor arguments, so none of them receives ApiService
 * through Koin here; each owning screen gets its own instance for its lifetime.
 */
val viewModelModule = module {
    viewModel { DoctorListViewModel() }
    viewModel { ShareViewModel() }
    viewModel { DoctorViewModel() }
    viewModel { UserOrderViewModel() }
    viewModel { UserBookViewModel() }
    viewModel { UserCardViewModel() }
    viewModel { UserFollowViewModel() }
    viewModel { UserInfoViewModel() }
    viewModel { AdviceViewModel() }
    viewModel { DoctorBookViewModel() }
    viewModel { DoctorFollowViewModel() }
    viewModel { DoctorVipsViewModel() }
    viewModel { DoctorIncomeViewModel() }
    viewModel { DoctorConsultationViewModel() }
}

val repositoryModule = module {

    // The single definition creates ApiService once, on first request, and returns that same
    // instance to every later caller.
    single <ApiService> {
            RetrofitClient.getService(ApiService::class.java, "https://www.backend.example:1443/")
    }
}




/**
 * Both modules are passed together when Koin starts; definitions resolve only when requested, so
 * list order does not matter.
 */
val appModule = listOf(viewModelModule, repositoryModule)
