package com.melnovio.sdtv.module.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.ResponseObserver
import com.melnovio.sdtv.base.ViewFragment
import com.melnovio.sdtv.deviceid.ApiErrorHandler
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.event.RouteEvent
import com.melnovio.sdtv.model.BaseModel
import com.melnovio.sdtv.model.RouteModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.api.ApiFactory
import org.greenrobot.eventbus.EventBus

/** Lists the back end's routes of one type; choosing one makes it the current route. */
class RouteListFragment : ViewFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_route_list, container, false)
        loadRoutes()
        return mRootView
    }

    private fun loadRoutes() {
        ApiFactory.getDefaultApi().routes(arguments?.getString("type") ?: "vip")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<BaseModel<List<RouteModel>>>() {
                override fun onSuccess(respModel: BaseModel<List<RouteModel>>) {
                    if (ApiErrorHandler.checkResponse(respModel, true)) {
                        showRoutes(respModel.data)
                    }
                }
            })
    }

    private fun showRoutes(routes: List<RouteModel>) {
        val listView = mRootView.findViewById<ListView>(R.id.lv_route)
        listView.adapter = ArrayAdapter(requireContext(), R.layout.item_route, routes.map { it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            AppConfig2.saveRoute(routes[position])
            EventBus.getDefault().post(RouteEvent())
        }
    }
}
