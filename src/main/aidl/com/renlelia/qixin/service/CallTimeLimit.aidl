package com.renlelia.qixin.service;

parcelable CallTimeLimit;
