package backend

/** Books [doctorId] for the visitor with [phone] from now for an hour, as order/book records it (dated today: the doctor's list shows today); answers its id. */
fun BackendServer.callBooking(phone: String, doctorId: String, model: Int): String = synchronized(store) {
    // endsWith lets a bare number match a stored phone with a prefix; first throws if no user
    // matches.
    store.book(store.users.values.first { it.phone.endsWith(phone) }, store.doctor(doctorId), model, Store.now(), Store.now() + 3600, null, "").id
}

/** The booking's stored status (1 not started, 2 in progress, 3 ended, 4 cancelled). */
fun BackendServer.bookingStatus(id: String): Int = synchronized(store) { store.bookings[id]!!.status }
