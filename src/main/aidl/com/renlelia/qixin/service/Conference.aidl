package com.renlelia.qixin.service;

parcelable Conference;
