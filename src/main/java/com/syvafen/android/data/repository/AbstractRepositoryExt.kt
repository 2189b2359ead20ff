package com.syvafen.android.data.repository

/** create(Service::class.java) with the service type as a type argument: create<Service>(). */
inline fun <reified T : Any> AbstractRepository.create(): T = create(T::class.java)
