package io.privonor.foundation

import io.privonor.johttp.JoHttp

/** The client metric batches are sent with, and where their labels come from. */
internal class MetricsHttpSender(val http: JoHttp, val labelFactory: MetricsMetadataAdapter)
