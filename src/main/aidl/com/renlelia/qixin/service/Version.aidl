package com.renlelia.qixin.service;

parcelable Version;
