package com.renlelia.qixin.service;

parcelable OfflineFile;
